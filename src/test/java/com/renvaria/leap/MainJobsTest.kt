/*
 * Covers role and grade setup, the main screen's counters and lists, the AI talk room, profile
 * editing and logout, the update prompt, and the click guard and paging rules these screens rest
 * on. Every test logs in a distinct number first and then reads results from views, started
 * intents, the backend's user records and the locally stored user. The row helpers idle the looper
 * and then fetch a view holder that is already laid out, so a row must be on screen before it is
 * read or tapped.
 */
package com.renvaria.leap

import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.renvaria.leap.expand.OpenUpdate
import com.renvaria.leap.expand.getToken
import com.renvaria.leap.expand.getUser
import com.renvaria.leap.expand.hasOpenUpdate
import com.renvaria.leap.expand.setAgreePrivacy
import com.renvaria.leap.expand.setUser
import com.renvaria.leap.login.LoginOtherPhoneActivity
import com.renvaria.leap.reading.BookListActivity
import com.renvaria.leap.talk.AITalkRoomActivity
import com.renvaria.leap.user.EditUserActivity
import com.renvaria.leap.user.MyProfileActivity
import com.renvaria.leap.user.RoleClassSettingActivity
import com.renvaria.leap.user.SettingActivity
import com.renvaria.leap.utils.AppTools
import com.renvaria.leap.view.GradientButton
import com.renvaria.leap.view.RefreshRecyclerView
import com.renvaria.leap.view.UpdateAppDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** Role and grade setup, the main screen, AI talk, profile, the update prompt and the rules they rest on. */
class MainJobsTest : AppTest() {
    /**
     * One 300 ms step of looper time, enough here for pending layout, fragment commits and list
     * updates.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    /**
     * The !! throws when the row at pos is not laid out, for example when it is scrolled off
     * screen, which is why the tests scroll before reading.
     */
    private fun item(rv: RecyclerView, pos: Int): View {
        idle()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }
    private fun tap(rv: RecyclerView, pos: Int) { item(rv, pos).performClick(); idle() }
    /**
     * The selected state of tv_option_name marks the chosen option in a picker list.
     */
    private fun selected(rv: RecyclerView, pos: Int) = item(rv, pos).findViewById<View>(R.id.tv_option_name).isSelected
    private fun row(rv: RecyclerView, pos: Int) = item(rv, pos).findViewById<TextView>(R.id.item_tv_content).text.toString()
    /**
     * Idles first so that pending fragment transactions are committed, then returns the first
     * UpdateAppDialog, or null when none is shown.
     */
    private fun updateDialog(a: FragmentActivity): UpdateAppDialog? {
        idle()
        return a.supportFragmentManager.fragments.filterIsInstance<UpdateAppDialog>().firstOrNull()
    }

    @Test
    fun roleAndGradeSetup() {
        val n = "13800020501"
        // Type "unknown" with grade 0 leaves the account unset, so the setup screen starts with
        // nothing chosen.
        loginAs(n, "unknown", 0)
        val act = launch(RoleClassSettingActivity::class.java)
        val confirm = act.findViewById<View>(R.id.btn_confirm)
        tap(act.findViewById(R.id.rv_role), 1)
        // Choosing a role alone keeps confirm disabled; a grade must be picked as well.
        assertFalse(confirm.isEnabled)
        tap(act.findViewById(R.id.rv_class_level), 2)
        assertTrue(confirm.isEnabled)
        click(act, R.id.btn_confirm)
        nextStarted(MainActivity::class.java)
        // Role position 1 is saved as "student", and grade position 2 as en_grade_cn 3.
        backend.userFor(n)!!.let { assertEquals("student", it.type); assertEquals(3, it.en_grade_cn) }
        assertEquals("student", getUser().type)

        // isEdt opens the screen in edit mode with the current choices already selected.
        val edit = launch(RoleClassSettingActivity::class.java, Bundle().apply { putBoolean("isEdt", true) })
        val roles = edit.findViewById<RecyclerView>(R.id.rv_role)
        val grades = edit.findViewById<RecyclerView>(R.id.rv_class_level)
        assertTrue(selected(roles, 1)); assertFalse(selected(roles, 0))
        assertTrue(selected(grades, 2)); assertFalse(selected(grades, 0))
        tap(roles, 0)
        click(edit, R.id.btn_confirm)
        idleUntil { edit.isFinishing }
        // In edit mode, confirming finishes the screen instead of starting MainActivity.
        assertNull(shadowOf(app).nextStartedActivity)
        // Role position 0 saves "parent", and the grade stays at 3.
        backend.userFor(n)!!.let { assertEquals("parent", it.type); assertEquals(3, it.en_grade_cn) }
    }

    @Test
    fun mainScreen() {
        val token = loginAs("13800020601", grade = 3)
        // One essay assessed today makes both the article count and the daily practice count 1.
        post("/v1/context/assess_text", """{"text":"I like apples. They are sweet.","lang":"en","en_grade_cn":3}""", token)
        val main = launch(MainActivity::class.java)
        idleUntil { text(main, R.id.tv_article_count) == "1" }
        assertEquals("今日已练习1次", text(main, R.id.tv_practise_daily_times))
        assertEquals("三年级", text(main, R.id.tv_login))
        assertEquals(3, count(main.findViewById(R.id.rv_practise_daily)))
        assertEquals(2, count(main.findViewById(R.id.rv_ai_talk)))
        val cardButton = { i: Int -> item(main.findViewById(R.id.rv_ai_talk), i).findViewById<GradientButton>(R.id.item_btn_start) }
        // The two talk cards are told apart by their buttons' end colours.
        assertEquals(listOf(Color.parseColor("#D6D0FF"), Color.parseColor("#C6D2FF")), listOf(0, 1).map { cardButton(it).buttonEndColor })
        val books = main.findViewById<RefreshRecyclerView>(R.id.rv_reading).getContentView()
        // Books load in pages of 10; scrolling to row 9 brings in the second page.
        idleUntil { count(books) == 10 }
        books.scrollToPosition(9)
        idleUntil { count(books) == 20 }
        // Row 10 must be laid out before item() can find it, so the list is scrolled there first.
        books.scrollToPosition(10)
        item(books, 10).performClick()
        // Row 10 opens book-11, so the uids count from 1 while positions count from 0.
        assertEquals("book-11", nextStarted().getStringExtra("uid"))

        click(main, R.id.iv_avatar)
        val setting = nextStarted(SettingActivity::class.java)
        // The settings screen receives the same totals as extras, 1 and 1 here.
        assertEquals(1, setting.getIntExtra("text_assessment_total", -1))
        assertEquals(1, setting.getIntExtra("activity_days_total", -1))

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press is consumed and shows a toast, and the second within the window
        // finishes the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次退出", toast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }

    @Test
    fun aiTalk() {
        loginAs("13800020701")
        val main = launch(MainActivity::class.java)
        item(main.findViewById(R.id.rv_ai_talk), 0).findViewById<View>(R.id.item_btn_start).performClick()
        val intent = nextStarted(AITalkRoomActivity::class.java)
        // The first card opens the room with type 0 and a session_id.
        assertEquals(0, intent.getIntExtra("type", -1))
        assertNotNull(intent.getStringExtra("session_id"))
        val room = open<AITalkRoomActivity>(intent)
        val rv = room.findViewById<RecyclerView>(R.id.rv_talk)
        assertTrue(row(rv, 0).startsWith("Hi, I'm Leap Bot"))

        val et = room.findViewById<EditText>(R.id.et_comment)
        // An empty send gives a toast and leaves the greeting as the only row.
        click(room, R.id.tv_send)
        assertEquals("请输入内容", toast())
        assertEquals(1, count(rv))
        // Waits out the double-tap guard, which counts real time rather than looper time.
        Thread.sleep(700)
        et.setText("How are you today")
        click(room, R.id.tv_send)
        // The user's message shows at once as row 1, and the reply arrives later as row 2,
        // numbered (1) and counting the 4 words of the question.
        assertEquals("How are you today", row(rv, 1))
        idleUntil { count(rv) == 3 }
        assertTrue(row(rv, 2), row(rv, 2).startsWith("(1) Your question has 4 English words"))

        et.setText("Good morning")
        // The keyboard's send action sends the text just as the button does.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("Good morning", row(rv, 3))
        idleUntil { count(rv) == 5 }
        assertTrue(row(rv, 4).startsWith("(2)"))
        // btn_reflue asks for another reply to the last question: reply (3) still counts the 2
        // words of "Good morning".
        click(room, R.id.btn_reflue)
        idleUntil { count(rv) == 6 }
        assertTrue(row(rv, 5).startsWith("(3) Your question has 2 English words"))

        // Clearing the active network makes the next send hide the input and the list and show
        // null_view.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        et.setText("Offline")
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(View.GONE, room.findViewById<View>(R.id.rl_input).visibility)
        assertEquals(View.GONE, rv.visibility)
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.null_view).visibility)
    }

    @Test
    fun profile() {
        val n = "13800021301"
        // Type "parent" with grade 2 gives the label 二年级 and the avatar drawable ic_def_jz.
        val token = loginAs(n, "parent", 2)
        val p = launch(MyProfileActivity::class.java)
        assertEquals("用户1301", text(p, R.id.tv_username))
        assertEquals("二年级", text(p, R.id.tv_roleclass))
        assertEquals(R.drawable.ic_def_jz, shadowOf(p.findViewById<ImageView>(R.id.iv_avatar).drawable).createdFromResId)

        click(p, R.id.rl_nick)
        val edit = open<EditUserActivity>(nextStarted(EditUserActivity::class.java))
        val ed = edit.findViewById<EditText>(R.id.ed_text)
        assertEquals("用户1301", ed.text.toString())
        // A name made only of spaces is refused with a toast.
        ed.setText("  ")
        click(edit, R.id.btn_confirm)
        assertEquals("请输入修改的内容", toast())
        Thread.sleep(700)
        ed.setText("Lily")
        click(edit, R.id.btn_confirm)
        idleUntil { edit.isFinishing }
        // The new name is saved both on the backend and in the locally stored user.
        assertEquals("Lily", backend.userFor(n)!!.nickname)
        assertEquals("Lily", getUser().nickname)

        click(p, R.id.rl_role_grade)
        assertTrue(nextStarted(RoleClassSettingActivity::class.java).getBooleanExtra("isEdt", false))
        // btn_read logs out here: the other-phone login opens, the stored token becomes empty, and
        // the backend rejects the old token with code 2001.
        click(p, R.id.btn_read)
        nextStarted(LoginOtherPhoneActivity::class.java)
        assertEquals("", getToken())
        assertTrue(post("/v1/user", "{}", token).contains("\"code\":2001"))
    }

    @Test
    fun updatePrompt() {
        loginAs("13800021401")
        // The backend reports 1.0.5 only while the update data is fetched, and the finally block
        // puts 1.0.4 back for later requests.
        backend.latestVersion = "1.0.5"
        val update = try {
            JsonParser.parseString(URL(backend.baseUrl + "/v1/mobile_app/android/latest_update").readText()).asJsonObject["data"].toString()
        } finally {
            backend.latestVersion = "1.0.4"
        }
        // The fetched update data is stored as the agreement data, and MainActivity decides on the
        // prompt from it.
        setAgreePrivacy(update)
        val main = launch(MainActivity::class.java)
        val dialog = updateDialog(main)!!
        // OpenUpdate() turns true once the prompt has been shown.
        assertTrue(OpenUpdate())
        assertTrue(dialog.dialog!!.findViewById<TextView>(R.id.tv_content).text.startsWith("1.0.5 版本"))
        // For an update that is not forced, the agree button leaves both the main screen and the
        // dialog open.
        dialog.dialog!!.findViewById<View>(R.id.btn_agree).performClick()
        idle()
        assertFalse(main.isFinishing)
        assertTrue(dialog.dialog!!.isShowing)
        dialog.dialog!!.findViewById<View>(R.id.tv_quit).performClick()
        assertNull(updateDialog(main))
        // A new main screen shows no prompt because the shown flag is set.
        assertNull(updateDialog(launch(MainActivity::class.java)))
        // back closes it too, and marks the prompt as shown
        hasOpenUpdate(false)
        dialog.show(main.supportFragmentManager); idle()
        dialog.dialog!!.cancel()
        assertNull(updateDialog(main))
        assertTrue(OpenUpdate())

        // a forced update stays forced, with its text, when the screen is recreated
        hasOpenUpdate(false)
        setAgreePrivacy(update.replace("\"forced_update\":false", "\"forced_update\":true"))
        // recreate() rebuilds the activity, so the forced dialog has to come back with its state.
        val forced = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }.recreate()
        val again = updateDialog(forced.get())!!
        assertFalse(again.isCancelable)
        assertTrue(again.dialog!!.findViewById<TextView>(R.id.tv_content).text.startsWith("1.0.5 版本"))

        hasOpenUpdate(false)
        // With the version in the stored data set to 1.0.4, no prompt appears even though the flag
        // is reset.
        setAgreePrivacy(update.replace("1.0.5", "1.0.4"))
        assertNull(updateDialog(launch(MainActivity::class.java)))
    }

    @Test
    fun gradeLabelClickGuardAndLoadMoreStop() {
        loginAs("13800029901", grade = 1)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = c.get()
        assertEquals("一年级", text(main, R.id.tv_login))
        val books = main.findViewById<RefreshRecyclerView>(R.id.rv_reading)
        idleUntil { count(books.getContentView()) == 10 }
        // The stored grade becomes 0, and pause then resume refreshes the label, which goes blank.
        setUser(getUser().apply { en_grade_cn = 0 })
        c.pause().resume()
        assertEquals("", text(main, R.id.tv_login))

        // Two quick taps start a single screen; a third tap after 700 ms starts another.
        click(main, R.id.tv_reading_more)
        click(main, R.id.tv_reading_more)
        nextStarted(BookListActivity::class.java)
        assertNull(shadowOf(app).nextStartedActivity)
        Thread.sleep(700)
        click(main, R.id.tv_reading_more)
        nextStarted(BookListActivity::class.java)
        val v = View(app)
        // The guard applies to the view passed in: the first call passes, a second within the
        // window is refused, and one after 700 ms passes again.
        assertFalse(AppTools.isInvalidClick(v))
        assertTrue(AppTools.isInvalidClick(v))
        Thread.sleep(700)
        assertFalse(AppTools.isInvalidClick(v))

        val list = books.getContentView()
        // loadMoreEnable is private in RefreshRecyclerView, so it is read by reflection to see
        // paging stop.
        val enabled = RefreshRecyclerView::class.java.getDeclaredField("loadMoreEnable").apply { isAccessible = true }
        idleUntil { count(list) == 10 }
        // Scrolling to the end loads 20 rows and then 24; the last page holds only 4.
        for (expected in listOf(20, 24)) {
            list.scrollToPosition(count(list) - 1)
            idleUntil { count(list) == expected }
        }
        // After the short last page, reaching the end turns load-more off and the count stays at
        // 24.
        list.scrollToPosition(23)
        idleUntil { enabled.get(books) == false }
        assertEquals(24, count(list))
    }
}
