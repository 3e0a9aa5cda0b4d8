// Part of the backend stand-in (see LeapBackend): the reading list (public-domain classics, 3 volumes each),
// and the static files it serves: agreement/company HTML pages, book pages, PDFs and PNG covers/avatars,
// all generated in code.
package com.renvaria.leap.backend

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The app's ReadBook as JSON. */
class Book(
    val author: String, val author_zh: String, val category: String, val content_url: String, val country: String,
    val cover_url: String, val description: String, val description_zh: String, val language: String,
    val published_at: String, val title: String, val title_zh: String, val uid: String
)

// title, title_zh, author, author_zh, category, country, published_at, description, description_zh
private val CLASSICS = listOf(
    listOf("Pride and Prejudice", "傲慢与偏见", "Jane Austen", "简·奥斯汀", "Novel", "UK", "1813-01-28",
        "Elizabeth Bennet meets the proud Mr. Darcy.", "伊丽莎白·班内特遇见了傲慢的达西先生。"),
    listOf("Alice's Adventures in Wonderland", "爱丽丝梦游仙境", "Lewis Carroll", "刘易斯·卡罗尔", "Fantasy", "UK", "1865-11-26",
        "A girl falls down a rabbit hole into a strange world.", "一个女孩掉进兔子洞，来到一个奇异的世界。"),
    listOf("The Adventures of Tom Sawyer", "汤姆·索亚历险记", "Mark Twain", "马克·吐温", "Adventure", "US", "1876-06-09",
        "A clever boy grows up by the Mississippi River.", "一个聪明的男孩在密西西比河边长大。"),
    listOf("Treasure Island", "金银岛", "Robert Louis Stevenson", "罗伯特·路易斯·史蒂文森", "Adventure", "UK", "1883-11-14",
        "Young Jim Hawkins sails in search of buried gold.", "少年吉姆·霍金斯出海寻找埋藏的宝藏。"),
    listOf("Little Women", "小妇人", "Louisa May Alcott", "路易莎·梅·奥尔科特", "Novel", "US", "1868-09-30",
        "Four sisters grow up during hard times.", "四姐妹在艰难的岁月中成长。"),
    listOf("The Call of the Wild", "野性的呼唤", "Jack London", "杰克·伦敦", "Adventure", "US", "1903-07-01",
        "A dog named Buck learns to live in the frozen North.", "一只名叫巴克的狗学会在冰天雪地的北方生存。"),
    listOf("Peter Pan", "彼得·潘", "J. M. Barrie", "詹姆斯·巴里", "Fantasy", "UK", "1911-10-11",
        "The boy who never grows up takes Wendy to Neverland.", "永远长不大的男孩带温迪飞往梦幻岛。"),
    listOf("Black Beauty", "黑骏马", "Anna Sewell", "安娜·休厄尔", "Novel", "UK", "1877-11-24",
        "A horse tells the story of his life.", "一匹马讲述它自己的一生。"),
)

/** 24 books: volume 1 of every classic, then volume 2, then 3. Every 8th one is an HTML page, the rest PDFs. */
internal fun books(base: String): List<Book> = (1..3).flatMap { v -> CLASSICS.map { v to it } }.mapIndexed { i, (v, c) ->
    val uid = "book-%02d".format(i + 1)
    Book(c[2], c[3], c[4], "$base/books/$uid." + (if (i % 8 == 7) "html" else "pdf"), c[5], "$base/covers/$uid.png",
        c[7], c[8], "en", c[6], c[0] + (if (v > 1) " Vol. $v" else ""), c[1] + (if (v > 1) "（第${v}卷）" else ""), uid)
}

private val PAGES = mapOf(
    "service" to "用户服务协议", "user_privacy" to "用户隐私政策", "child_privacy" to "儿童隐私保护政策",
    "about" to "关于我们", "contacts" to "联系我们")

private fun html(title: String, body: String) =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$body</p></body></html>"
        .toByteArray()

/** (content type, bytes) for a static path, or null. */
internal fun staticFile(path: String, base: String): Pair<String, ByteArray>? {
    val name = path.substringAfterLast('/')
    val stem = name.substringBeforeLast('.')
    return when {
        path == "/pages/$name" && name.endsWith(".html") && stem in PAGES ->
            "text/html; charset=utf-8" to html(PAGES.getValue(stem), "${PAGES[stem]}（版本 1）。本页面由本地测试服务器提供。")
        path == "/books/$name" -> books(base).withIndex().firstOrNull { it.value.content_url.endsWith("/$name") }?.let { (i, b) ->
            if (name.endsWith(".pdf")) "application/pdf" to pdf(b.title, 2 + i % 3)
            else "text/html; charset=utf-8" to html(b.title, "${b.author}: ${b.description}")
        }
        path == "/covers/$name" && name.endsWith(".png") && books(base).any { it.uid == stem } -> "image/png" to png(stem.hashCode())
        path == "/avatars/$name" && name.endsWith(".png") -> "image/png" to png(stem.hashCode())
        else -> null
    }
}

/** A small valid PDF: catalog, page tree, font and [pages] pages each showing the title. */
internal fun pdf(title: String, pages: Int): ByteArray {
    val t = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    val objs = arrayListOf("<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [${(0 until pages).joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count $pages >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    for (i in 1..pages) {
        val s = "BT /F1 18 Tf 30 340 Td ($t) Tj /F1 12 Tf 0 -40 Td (Page $i of $pages) Tj ET"
        objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents ${3 + 2 * i} 0 R >>"
        objs += "<< /Length ${s.length} >>\nstream\n$s\nendstream"
    }
    val sb = StringBuilder("%PDF-1.4\n")
    val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = sb.length
    sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
    sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return sb.toString().toByteArray(Charsets.ISO_8859_1)
}

/** A 120x160 PNG: a colour from [seed] with a white band. */
internal fun png(seed: Int): ByteArray {
    val img = BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB)
    val bg = (0x404040 + (seed and 0x7f7f7f)) and 0xffffff
    for (y in 0 until 160) for (x in 0 until 120) img.setRGB(x, y, if (y in 60..90 && x in 10..109) 0xffffff else bg)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
