// Stand-in for the app's REST backend (its real server can't be had): an in-process HTTP server on
// 127.0.0.1 answering the /v1 endpoints the app calls with the {"code","message","data"} envelope
// (a failure also fails at HTTP level: 401 for code 2001 = missing/unknown Bearer token), keeping its state in memory and serving
// the agreement pages, book covers and book PDFs. Started in-process by the tests and the start command.
package com.renvaria.leap.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class ApiError(val code: Int, msg: String) : Exception(msg)

/** The app's User as JSON. */
class BUser(
    val uid: String, var type: String, var nickname: String, var en_grade_cn: Int,
    val phone_number: String, val country_code: String, val avatar_url: String, val created_at: String
)

class Assessment(val uid: String, val userUid: String, val created_at: String, val ocr_record_uid: String?, val details: Map<String, Any?>)

class LeapBackend {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    var baseUrl = ""
        private set
    @Volatile var latestVersion = "1.0.4"
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val rnd = Random()
    private val otps = HashMap<String, String>()                    // number -> last code sent
    private val users = LinkedHashMap<String, BUser>()              // uid -> user
    private val tokens = HashMap<String, String>()                  // token -> uid
    private val sessions = HashMap<String, Int>()                   // bot session id -> turns
    val history = ArrayList<Assessment>()                           // oldest first (tests read it)
    private val botDays = HashMap<String, MutableList<String>>()    // uid -> day of each bot question

    fun start(port: Int = 0): String {
        System.setProperty("java.awt.headless", "true")
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        pool = Executors.newCachedThreadPool().also { s.executor = it }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow(); server = null
    }

    @Synchronized fun otpFor(number: String): String? = otps[number]

    /** The stored user for that phone number, or null (never logged in, or deleted). */
    @Synchronized fun userFor(number: String): BUser? = users.values.firstOrNull { it.phone_number == number }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val path = ex.requestURI.path
            if (!path.startsWith("/v1/")) {
                val f = if (ex.requestMethod == "GET") staticFile(path, baseUrl) else null
                if (f == null) send(ex, 404, "text/plain", "not found: $path".toByteArray())
                else send(ex, 200, f.first, f.second)
                return
            }
            val data = synchronized(this) { route(ex, path, body) }
            json(ex, 200, "ok", data)
        } catch (e: ApiError) {
            json(ex, e.code, e.message, null)
        } catch (e: Exception) {
            json(ex, 500, e.toString(), null)
        } finally {
            ex.close()
        }
    }

    /** A failure also gets a failing HTTP status: 401 for 2001 (token), the code itself when it is one, else 400. */
    private fun json(ex: HttpExchange, code: Int, msg: String?, data: Any?) = send(ex,
        when (code) { 200 -> 200; 2001 -> 401; in 400..599 -> code; else -> 400 }, "application/json; charset=utf-8",
        gson.toJson(linkedMapOf("code" to code, "message" to (msg ?: ""), "data" to data)).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, p: String, b: ByteArray): Any? {
        val k = "${ex.requestMethod} $p"
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val o by lazy {
            try { JsonParser.parseString(String(b, Charsets.UTF_8)).asJsonObject } catch (e: Exception) { throw ApiError(400, "请求内容不是 JSON 对象") }
        }
        when (k) {
            "GET /v1/mobile_app/android/latest_update" -> return linkedMapOf(
                "app_version" to linkedMapOf("changes" to "$latestVersion 版本：作文批改更快，新增更多名著。", "forced_update" to false, "version" to latestVersion),
                "user_agreement" to agreement())
            "GET /v1/company/user_agreement" -> return agreement()
            "GET /v1/company/about" -> return doc("about")
            "GET /v1/company/contacts" -> return doc("contacts")
            "POST /v1/auth/phone/request_otp" -> {
                val num = o.obj("phone_number")?.str("number")?.trim().orEmpty()
                if (num.isEmpty()) throw ApiError(400, "请输入手机号")
                val code = String.format("%06d", rnd.nextInt(1000000))
                otps[num] = code
                println("[backend] OTP for $num: $code")
                return mapOf("sent" to true)
            }
            "POST /v1/auth/phone/login" -> {
                val pn = o.obj("phone_number")
                val num = pn?.str("number")?.trim().orEmpty()
                if (num.isEmpty() || otps[num] == null || otps[num] != o.str("otp")?.trim()) throw ApiError(1001, "验证码错误")
                val u = userFor(num) ?: newId("u").let { id ->
                    BUser(id, "unknown", "用户" + num.takeLast(4), 0, num, pn?.str("country_code") ?: "CN", "$baseUrl/avatars/$id.png", now())
                        .also { users[id] = it }
                }
                val token = UUID.randomUUID().toString().replace("-", "")
                tokens[token] = u.uid
                return linkedMapOf("token" to token, "user" to u)
            }
        }
        val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer").trim()
        val u = tokens[token]?.let { users[it] } ?: throw ApiError(2001, "登录已过期，请重新登录")
        val mine = { history.filter { it.userUid == u.uid } }
        when {
            k == "POST /v1/auth/logout" -> { tokens.remove(token); return emptyMap<String, Any>() }
            k == "GET /v1/user" -> return u
            k == "POST /v1/user" -> {
                o.str("type")?.takeIf { it.isNotBlank() }?.let { u.type = it }
                o.str("nickname")?.takeIf { it.isNotBlank() }?.let { u.nickname = it.trim() }
                o.get("en_grade_cn")?.takeIf { it.isJsonPrimitive }?.let { u.en_grade_cn = it.asInt }
                return u
            }
            k == "DELETE /v1/user" -> {
                users.remove(u.uid); tokens.values.removeAll { it == u.uid }
                history.removeAll { it.userUid == u.uid }; botDays.remove(u.uid); otps.remove(u.phone_number)
                return emptyMap<String, Any>()
            }
            k == "GET /v1/user/stats" -> {
                val essays = mine(); val bot = botDays[u.uid].orEmpty()
                return linkedMapOf("text_assessment_total" to essays.size, "daily_exercise_total" to essays.size + bot.size,
                    "activity_days_total" to (essays.map { it.created_at.take(10) } + bot).toSet().size)
            }
            k == "GET /v1/reading/recommendations" -> return page(books(baseUrl), q) { it.uid }
            k.startsWith("GET /v1/reading/recommendations/") ->
                return books(baseUrl).firstOrNull { it.uid == p.substringAfterLast('/') } ?: throw ApiError(404, "没有这本书")
            k == "POST /v1/leap_bot/ask" || k == "POST /v1/emotion_bot/ask" -> return bot(u, "leap" in p, o)
            k == "POST /v1/context/assess_text" -> {
                val text = o.str("text").orEmpty()
                if (text.isBlank()) throw ApiError(400, "作文内容不能为空")
                val level = o.get("en_grade_cn")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
                val d = assess(text, level, o.str("lang") ?: "en")
                history.add(Assessment(newId("a"), u.uid, now(), o.str("ocr_record_uid"), d))
                return d
            }
            k == "GET /v1/context/text_assessment_history" -> return page(mine().reversed(), q) { it.uid }.map {
                linkedMapOf("created_at" to it.created_at, "uid" to it.uid, "max_score" to it.details["score_max_total"],
                    "language" to it.details["language"], "short_text" to (it.details["text"] as String).trim().take(50), "score" to it.details["score_total"])
            }
            k.startsWith("GET /v1/context/text_assessment_history/") -> {
                val a = mine().firstOrNull { it.uid == p.substringAfterLast('/') } ?: throw ApiError(404, "没有这篇作文")
                return linkedMapOf("created_at" to a.created_at, "uid" to a.uid, "details" to a.details, "language" to a.details["language"])
            }
            k == "POST /v1/context/recognize_image" -> return recognize(b)
        }
        throw ApiError(404, "没有这个接口: $k")
    }

    private fun agreement() = linkedMapOf("child_privacy" to doc("child_privacy"), "service" to doc("service"), "user_privacy" to doc("user_privacy"))

    private fun doc(name: String) = linkedMapOf("url" to "$baseUrl/pages/$name.html", "version" to 1)

    private fun <T> page(all: List<T>, q: Map<String, String>, id: (T) -> String): List<T> {
        val limit = q["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 10
        val after = q["starting_after_id"]?.takeIf { it.isNotBlank() } ?: return all.take(limit)
        val i = all.indexOfFirst { id(it) == after }
        if (i < 0) throw ApiError(404, "starting_after_id 不存在: $after")
        return all.drop(i + 1).take(limit)
    }

    private fun bot(u: BUser, leap: Boolean, o: JsonObject): Any {
        val sid = o.str("session_id")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "session_id 不能为空")
        if (o.obj("command")?.str("code") == "1001") {
            sessions[sid] = 0
            return mapOf("answer_text" to if (leap) "Hi, I'm Leap Bot! Ask me about English words, grammar or your writing."
            else "你好，我是你的心情小伙伴。Tell me how you feel today, I'm listening.")
        }
        val q = o.str("question").orEmpty().trim()
        if (q.isEmpty()) throw ApiError(400, "问题不能为空")
        val turn = (sessions[sid] ?: 0) + 1
        sessions[sid] = turn
        botDays.getOrPut(u.uid) { ArrayList() }.add(now().take(10))
        val words = WORD_RE.findAll(q).map { it.value }.toList()
        val longest = words.maxByOrNull { it.length }
        return mapOf("answer_text" to if (!leap) "($turn) I hear you: \"$q\". Thank you for telling me. What happened next, and how do you feel about it now?"
        else if (longest == null) "($turn) Your question has no English words yet. Try asking it in English!"
        else "($turn) Your question has ${words.size} English words; the longest is \"$longest\" (${longest.length} letters). Try writing a new sentence with \"$longest\".")
    }

    private fun recognize(b: ByteArray): Any {
        val s = String(b, Charsets.ISO_8859_1)   // one char per byte, so parts map back to bytes exactly
        val boundary = s.substringBefore("\r\n")
        var file: ByteArray? = null
        var name = "upload"
        if (boundary.startsWith("--")) for (part in s.split(boundary)) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (!Regex("[; ]name=\"file\"").containsMatchIn(head)) continue
            file = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: name
        }
        val f = file?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "请上传图片")
        val img = try { ImageIO.read(ByteArrayInputStream(f)) } catch (e: Exception) { null }
        val text = if (img != null) "This picture is ${img.width} pixels wide and ${img.height} pixels high. Its file holds ${f.size} bytes."
        else "The file $name holds ${f.size} bytes, but it is not a picture."
        return linkedMapOf("text" to text, "ocr_record_uid" to newId("ocr"))
    }

    private fun newId(prefix: String) = prefix + "_" + UUID.randomUUID().toString().replace("-", "").take(16)

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}

private fun JsonObject.str(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString
private fun JsonObject.obj(k: String) = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
