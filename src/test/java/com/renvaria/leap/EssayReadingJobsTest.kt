/*
 * Drives the essay, reading and settings screens end to end against the backend, and judges them
 * by visible views, started intents and backend state rather than by internal calls. The private
 * helpers do the simulating: idle moves the main looper on in small steps, row binds a fresh view
 * holder straight from the adapter without layout, dragAtEnd and pullToRefresh trigger paging and
 * refresh, and spans and color read the highlights on an essay's text. Five of the six tests log
 * in with their own phone number, so essay history and accounts do not mix between them.
 */
package com.renvaria.leap

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.renvaria.leap.article.ArticleCameraCropActivity
import com.renvaria.leap.article.ArticleDetailActivity
import com.renvaria.leap.article.ArticleHandWriteActivity
import com.renvaria.leap.article.ArticleListActivity
import com.renvaria.leap.article.model.ArticleUpdate
import com.renvaria.leap.article.widget.ArticalClickableSpan
import com.renvaria.leap.base.BaseWebViewActivity
import com.renvaria.leap.expand.getToken
import com.renvaria.leap.reading.BookDetailActivity
import com.renvaria.leap.reading.BookIntroActivity
import com.renvaria.leap.reading.BookListActivity
import com.renvaria.leap.user.SettingActivity
import com.renvaria.leap.utils.GsonUtils
import com.renvaria.leap.utils.SPUtils
import com.renvaria.leap.utils.ScreenUtil
import com.renvaria.leap.view.ZxAppDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Essays (typed, photographed, history), reading, settings. Phone numbers 1380003xxxx. */
class EssayReadingJobsTest : AppTest() {

    /**
     * Moves the looper on in 100 ms slices and sleeps 20 ms of real time after each, so work on
     * other threads can finish. Integer division means idle(250) runs 2 slices, and anything under
     * 100 ms does nothing.
     */
    private fun idle(ms: Long) = repeat((ms / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /** Row [pos] as the list's adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun row(rv: RecyclerView, pos: Int): View = (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).let { a ->
        a.createViewHolder(rv, a.getItemViewType(pos)).also { a.bindViewHolder(it, pos) }.itemView
    }

    /**
     * The row comes from a fresh bind, so this also reads positions that are off screen. It throws
     * if the row layout has no view with that id.
     */
    private fun rowText(rv: RecyclerView, pos: Int, id: Int) = row(rv, pos).findViewById<TextView>(id).text.toString()

    /** The user drags the list at its end (after scrolling there): the refresh layout asks for more. */
    private fun dragAtEnd(rv: RecyclerView) {
        // The list is scrolled to its last row and given 200 ms first, so the refresh layout sees
        // no room left to scroll when the drag begins.
        rv.scrollToPosition(count(rv) - 1); idle(200)
        // The gesture starts in the horizontal middle at 80% of the list's height, timed on the
        // uptime clock that motion events use.
        val t = SystemClock.uptimeMillis(); val x = rv.width / 2f; val y = rv.height * 0.8f
        for ((i, a) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            // Events are 50 ms apart. DOWN is at y, while MOVE and UP are 300 px higher, an upward
            // drag. On a 1000 px list, DOWN lands at 800 and MOVE and UP at 500.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, a, x, y - if (i == 0) 0 else 300, 0))
    }

    /** A pull-down at the list's top: the listener the screen registered on its refresh layout. */
    private fun pullToRefresh(a: Activity, rv: RecyclerView) {
        rv.scrollToPosition(0); idle(200)
        // The listener is read from SmartRefreshLayout's private refreshListener field and called
        // directly, which skips the pull animation. If that field name is absent from the library,
        // getDeclaredField throws NoSuchFieldException.
        val layout = a.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        (SmartRefreshLayout::class.java.getDeclaredField("refreshListener").apply { isAccessible = true }.get(layout) as OnRefreshListener).onRefresh(layout)
    }

    /**
     * Pairs each ArticalClickableSpan with its start and end, sorted by start so the results
     * follow text order. The cast throws if the text is not Spanned.
     */
    private fun spans(tv: TextView) = (tv.text as Spanned).let { s ->
        s.getSpans(0, s.length, ArticalClickableSpan::class.java).sortedBy { s.getSpanStart(it) }.map { Triple(it, s.getSpanStart(it), s.getSpanEnd(it)) }
    }

    /**
     * A span's colour shows only through updateDrawState, so the span is applied to a blank
     * TextPaint and the colour read back from it.
     */
    private fun color(span: ArticalClickableSpan) = TextPaint().also { span.updateDrawState(it) }.color

    /**
     * An empty essay is refused with a toast. A typed one goes to the detail screen, whose scores,
     * progress bars and highlights are checked against the ArticleUpdate the edit screen sent
     * along.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text wraps only with native text layout
    fun typedEssayIsGradedExplainedAndEditedAgain() {
        // Grade 10 is what makes constar_grade_12 visible further down; the last test shows that
        // grade 9 hides it.
        loginAs("13800030001", grade = 10)
        val edit = launch(ArticleHandWriteActivity::class.java)
        // The first confirm, with the field still empty, must give the toast and start no screen.
        click(edit, R.id.btn_confirm)
        assertEquals("请输入文章", toast())
        val essay = "my friend is wonderful. I like like her."
        edit.findViewById<EditText>(R.id.et_content).setText(essay)
        Thread.sleep(700)   // the double-tap guard counts real time
        click(edit, R.id.btn_confirm)
        // The graded result travels as a Serializable ArticleUpdate under articleUpdate, and the
        // detail screen is opened from that same intent.
        val sent = nextStarted(ArticleDetailActivity::class.java)
        val update = sent.getSerializableExtra("articleUpdate") as ArticleUpdate
        val detail = open<ArticleDetailActivity>(sent)
        assertEquals(update.score_total, text(detail, R.id.tv_score))
        assertEquals("${update.score_correctness}/5", text(detail, R.id.tv_correct_rate))
        // The progress bars hold the scores as whole numbers, so the scores are compared through
        // toInt().
        assertEquals(update.score_correctness.toInt(), detail.findViewById<ProgressBar>(R.id.pb_correct_rate).progress)
        assertEquals(update.score_contents.toInt(), detail.findViewById<ProgressBar>(R.id.pb_content_score).progress)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.constar_grade_12).visibility)
        val content = detail.findViewById<TextView>(R.id.tv_content)
        val s = spans(content)
        // errors "my" (capital) and "like like" (repeated) in red, the advanced "wonderful" in the theme colour
        assertEquals(listOf(0 to 2, 13 to 22, 26 to 35), s.map { it.second to it.third })
        // The colours line up with the sorted spans: the two errors are red and the advanced word
        // uses R.color.theme.
        assertEquals(listOf(Color.RED, app.getColor(R.color.theme), Color.RED), s.map { color(it.first) })
        assertFalse(detail.mArticleExpainPop.isShowing)
        // Clicking the first span, the "my" error, opens the explanation popup, and its text
        // carries the correction.
        s[0].first.onClick(content)
        assertTrue(detail.mArticleExpainPop.isShowing)
        assertTrue(detail.mArticleExpainPop.contentView.findViewById<TextView>(R.id.tv_content).text.contains("改成：My"))
        // text that wraps at the capped width is measured wrapped: one line's room at the bottom puts it above
        val pop = detail.mArticleExpainPop.apply { dismiss(); setContent("Capital letter. ".repeat(60)) }
        pop.show(content, 10, ScreenUtil.getScreenHeight(detail) - pop.contentView.measuredHeight)
        // tv_bottom turning visible is what the test takes as the sign that the popup was placed
        // above.
        assertEquals(View.VISIBLE, pop.contentView.findViewById<View>(R.id.tv_bottom).visibility)
        // tv_right reopens the editor holding the same essay and finishes the detail screen.
        click(detail, R.id.tv_right)
        val again = open<ArticleHandWriteActivity>(nextStarted(ArticleHandWriteActivity::class.java))
        assertEquals(essay, again.findViewById<EditText>(R.id.et_content).text.toString())
        assertTrue(detail.isFinishing)
    }

    /**
     * The camera button's picker is answered with a generated JPEG, and the flow is then followed
     * through cropping, recognition and grading.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photographedEssayIsCroppedRecognisedAndGraded() {
        val number = "13800030002"
        loginAs(number)
        // The storage and camera permissions are granted in advance, so the camera button goes
        // straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val main = launch(MainActivity::class.java)
        click(main, R.id.btn_camera)
        val pick = nextStarted()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val photo = File(app.cacheDir, "essay.jpg")
        // A blank 400 by 300 bitmap saved at quality 90; only its size reaches the recognised
        // text.
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // receiveResult hands the picker result to MainActivity as if a file Uri had been chosen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The crop screen must receive the photo's file path under imgPath.
        val crop = open<ArticleCameraCropActivity>(nextStarted(ArticleCameraCropActivity::class.java).also { assertEquals(photo.path, it.getStringExtra("imgPath")) })
        click(crop, R.id.btn_confirm)
        val ocr = nextStarted(ArticleHandWriteActivity::class.java)
        assertTrue(ocr.getBooleanExtra("isOcr", false))
        // the backend read the uploaded JPEG: square, 300 px a side
        val recognised = ocr.getStringExtra("text")!!
        // The recognised text is also the assertion message, so a failure prints what came back.
        assertTrue(recognised, recognised.startsWith("This picture is 300 pixels wide and 300 pixels high."))
        val edit = open<ArticleHandWriteActivity>(ocr)
        assertEquals(recognised, edit.findViewById<EditText>(R.id.et_content).text.toString())
        click(edit, R.id.btn_confirm)
        nextStarted(ArticleDetailActivity::class.java)
        // The ocr_record_uid given to the editor must equal that of the last history entry the
        // backend holds for this user. This ties the graded essay to its recognition, and the
        // lookup holds backend's monitor while it scans history.
        assertEquals(ocr.getStringExtra("ocr_record_uid"), synchronized(backend) { backend.history.last { it.userUid == backend.userFor(number)!!.uid }.ocr_record_uid })
    }

    @Test
    fun essayHistoryPagesRefreshesAndOpensAnEssay() {
        val token = loginAs("13800030003")
        // Essays 0 to 22 are posted through the API. The list shows the newest first, so row 0 is
        // essay 22, and a first page of 20 leaves 3 for the second page.
        repeat(23) { post("/v1/context/assess_text", """{"lang":"en","en_grade_cn":3,"text":"Essay number $it is here."}""", token) }
        val list = launch(ArticleListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_list)
        idleUntil { count(rv) == 20 }
        assertEquals("Essay number 22 is here.", rowText(rv, 0, R.id.tv_content))
        dragAtEnd(rv)
        idleUntil { count(rv) == 23 }
        // the second page starts after the last row: essays 2, 1, 0
        assertEquals("Essay number 2 is here.", rowText(rv, 20, R.id.tv_content))
        assertEquals("Essay number 0 is here.", rowText(rv, 22, R.id.tv_content))
        dragAtEnd(rv); idle(1000)   // an empty page leaves the list as it was
        assertEquals(23, count(rv))
        // A refresh reloads from the first page, so the 23 rows drop back to 20.
        pullToRefresh(list, rv)
        idleUntil { count(rv) == 20 }
        // The click listener set while binding fires even though this row view is not attached to
        // the list.
        row(rv, 0).performClick()
        val update = nextStarted(ArticleDetailActivity::class.java).getSerializableExtra("articleUpdate") as ArticleUpdate
        assertEquals("Essay number 22 is here.", update.text)
    }

    @Test
    fun readingGridIntroPdfOnceAndWebBook() {
        loginAs("13800030004")
        val list = launch(BookListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_list)
        // The book list is a grid three columns wide.
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        idleUntil { count(rv) == 20 }
        dragAtEnd(rv)
        // There are 24 books: a page of 20 and then 4 more, so rows 20 to 23 come from the second
        // page.
        idleUntil { count(rv) == 24 }
        assertEquals("傲慢与偏见（第3卷）", rowText(rv, 16, R.id.item_tv_title))
        assertEquals("黑骏马（第3卷）", rowText(rv, 23, R.id.item_tv_title))
        dragAtEnd(rv); idle(1000)
        assertEquals(24, count(rv))
        pullToRefresh(list, rv)
        idleUntil { count(rv) == 20 }
        row(rv, 0).performClick()
        // The first row opens the intro screen with uid book-01.
        val intro = open<BookIntroActivity>(nextStarted(BookIntroActivity::class.java).also { assertEquals("book-01", it.getStringExtra("uid")) })
        idleUntil { text(intro, R.id.tv_title_t) == "傲慢与偏见" }
        assertEquals("简·奥斯汀", text(intro, R.id.tv_writer))
        assertTrue(text(intro, R.id.tv_intro).contains("Elizabeth Bennet meets the proud Mr. Darcy."))
        click(intro, R.id.btn_read)
        val read = nextStarted(BookDetailActivity::class.java)
        // For a PDF book, the reader gets the file's backend URL under url and the English title
        // under title.
        assertEquals(backend.baseUrl + "/books/book-01.pdf", read.getStringExtra("url"))
        assertEquals("Pride and Prejudice", read.getStringExtra("title"))
        val pdf = open<BookDetailActivity>(read).findViewById<PDFView>(R.id.mPDFView)
        idleUntil { pdf.pageCount > 0 }
        // currentPage is private in PDFView, so it is read by reflection to confirm the book opens
        // at page 0.
        assertEquals(0, PDFView::class.java.getDeclaredField("currentPage").apply { isAccessible = true }.get(pdf))
        // The downloaded PDF is kept in filesDir as book-01.pdf.
        val file = File(app.filesDir, "book-01.pdf")
        assertTrue(file.exists())
        // a second open reads the stored file: the same name on a server that cannot answer still loads
        val cached = open<BookDetailActivity>(Intent(read).putExtra("url", "http://127.0.0.1:1/books/book-01.pdf"))
        assertEquals(pdf.pageCount, cached.findViewById<PDFView>(R.id.mPDFView).pageCount)
        // no book loaded (unknown uid): reading does nothing
        val none = launch(BookIntroActivity::class.java, Bundle().apply { putString("uid", "book-99") }).also { idle(500) }
        click(none, R.id.btn_read)
        assertNull(shadowOf(app).nextStartedActivity)
        // book-08 is served as HTML, so reading it opens the web view screen under its English
        // title.
        val web = launch(BookIntroActivity::class.java, Bundle().apply { putString("uid", "book-08") })
        idleUntil { text(web, R.id.tv_title_t) == "黑骏马" }
        click(web, R.id.btn_read)
        val page = open<BaseWebViewActivity>(nextStarted(BaseWebViewActivity::class.java))
        assertEquals("Black Beauty", text(page, R.id.tv_title))
        // The web view's shadow records the last URL it was asked to load.
        assertEquals(backend.baseUrl + "/books/book-08.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun settingsShowLinkAndDeleteTheAccount() {
        val number = "13800030005"
        loginAs(number, grade = 10)
        // The totals come from the launch extras, not from the backend.
        val set = launch(SettingActivity::class.java, Bundle().apply { putInt("activity_days_total", 4); putInt("text_assessment_total", 7) })
        assertEquals("已打卡4 天", text(set, R.id.tv_days_total))
        assertEquals("已完成7 篇", text(set, R.id.tv_assessment_total))
        // The name ends with the phone number's last four digits, 0005 for 13800030005.
        assertEquals("用户0005", text(set, R.id.tv_username))
        assertEquals("高一", text(set, R.id.tv_level))
        click(set, R.id.rl_about)
        assertEquals(backend.baseUrl + "/pages/about.html", nextStarted(BaseWebViewActivity::class.java).getStringExtra("url"))
        click(set, R.id.rl_lxwm)
        assertEquals(backend.baseUrl + "/pages/contacts.html", nextStarted(BaseWebViewActivity::class.java).getStringExtra("url"))
        // The essay list is opened so the test can check later that deleting the account closes it
        // too.
        click(set, R.id.ll_Article)
        val essays = open<ArticleListActivity>(nextStarted(ArticleListActivity::class.java))
        // rl_zxzh opens ZxAppDialog, and its confirm button deletes the account.
        click(set, R.id.rl_zxzh)
        val dialog = set.supportFragmentManager.fragments.filterIsInstance<ZxAppDialog>().single()
        dialog.requireView().findViewById<TextView>(R.id.tv_quit).apply { assertEquals("确认注销", text) }.performClick()
        idleUntil { set.isFinishing }
        assertTrue(essays.isFinishing)
        // After deletion the backend no longer knows the number, the stored token is an empty
        // string and the saved userinfo is empty.
        assertNull(backend.userFor(number))
        assertEquals("", getToken())
        assertTrue(SPUtils.getInstance().getString("userinfo").isNullOrEmpty())
    }

    /**
     * Builds an ArticleUpdate directly, with no login, to check how overlapping annotations and
     * the grade threshold behave.
     */
    @Test
    fun detailSpansSkipHighlightsInsideErrorsAndShowSeniorScoresAbove9() {
        // Builds one annotation JSON of the given type over the range a to b, with a single
        // correction span over the same range.
        fun ann(type: String, a: Int, b: Int) =
            """{"type":"$type","category":"c","description":"d","subcategory":"s","start":$a,"end":$b,"spans":[{"correction":["This"],"start":$a,"end":$b,"text":"x"}]}"""
        fun update(level: Int): ArticleUpdate {
            // In "Thiss wonderful sentence.", the error 0 to 5 covers "Thiss", the advanced 3 to
            // 15 starts inside that error, and the advanced 6 to 15 covers "wonderful" alone.
            val anns = "[${ann("error", 0, 5)},${ann("advanced", 3, 15)},${ann("advanced", 6, 15)}]"
            // The JSON is read with the app's own GsonUtils.gson, and the same annotations go into
            // both annotations and annotations_zh.
            return GsonUtils.gson.fromJson("""{"score_contents":"3","score_max_contents":5,"score_correctness":"4","score_max_correctness":5,
                "score_structure":2,"score_max_structure":5,"score_coherence":"4","score_max_coherence":5,"score_relevance":3,
                "score_max_relevance":5,"score_total":"16","score_max_total":"25","student_level":$level,
                "text":"Thiss wonderful sentence.","sentences":[{"annotations":$anns,"annotations_zh":$anns}]}""", ArticleUpdate::class.java)
        }
        // This local open, which launches the detail screen with a built update, hides the base
        // class's open inside this test.
        fun open(level: Int) = launch(ArticleDetailActivity::class.java, Bundle().apply { putSerializable("articleUpdate", update(level)) })
        val senior = open(10)
        // The advanced span 3 to 15 is dropped because it begins inside the error, which leaves 0
        // to 5 and 6 to 15.
        assertEquals(listOf(0 to 5, 6 to 15), spans(senior.findViewById(R.id.tv_content)).map { it.second to it.third })
        assertEquals(View.VISIBLE, senior.findViewById<View>(R.id.constar_grade_12).visibility)
        // score_coherence "4" appears as 4/5 in tv_continuity_score, and score_relevance 3 sets
        // the relevance bar.
        assertEquals("4/5", text(senior, R.id.tv_continuity_score))
        assertEquals(3, senior.findViewById<ProgressBar>(R.id.pb_relevance_rate).progress)
        // Student level 9 hides constar_grade_12 while 10 shows it, so 10 is where the senior
        // scores begin.
        assertEquals(View.GONE, open(9).findViewById<View>(R.id.constar_grade_12).visibility)
    }
}
