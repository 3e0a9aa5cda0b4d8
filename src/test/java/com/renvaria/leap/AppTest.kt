package com.renvaria.leap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonParser
import com.renvaria.leap.backend.LeapBackend
import com.renvaria.leap.backend.TestBackend
import com.renvaria.leap.expand.setToken
import com.renvaria.leap.expand.setUser
import com.renvaria.leap.user.model.User
import com.renvaria.leap.utils.GsonUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Base of the app's tests: one backend stand-in, reached through the leap.baseUrl setting. */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    companion object {
        val backend: LeapBackend get() = TestBackend.backend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend
        }
    }

    val app: RootApplication get() = RuntimeEnvironment.getApplication() as RootApplication

    /** Runs the main looper, 100 ms of clock at a time, until [done] holds (HTTP answers arrive on other threads). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (!done()) Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, extras: Bundle? = null): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply { extras?.let { putExtras(it) } }).setup().get()

    /** The next screen the app starts, waited for. */
    fun nextStarted(): Intent {
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** The next screen the app starts, which must be [cls]. */
    fun nextStarted(cls: Class<*>): Intent = nextStarted().also { assertEquals(cls.name, it.component!!.className) }

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    /** The number of rows a list's adapter holds. */
    fun count(rv: RecyclerView) = rv.adapter!!.itemCount

    /** Opens the screen an intent names, with its extras, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
    }

    private val http = OkHttpClient()

    fun post(path: String, json: String, token: String = ""): String =
        http.newCall(Request.Builder().url(backend.baseUrl + path).header("Authorization", "Bearer $token")
            .post(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().body()!!.string()

    /** Signs a number in at the backend and stores its token and user as the app does; returns the token. */
    fun loginAs(number: String, type: String = "student", grade: Int = 3): String {
        val phone = """{"country_code":"CN","number":"$number"}"""
        post("/v1/auth/phone/request_otp", """{"phone_number":$phone}""")
        val login = JsonParser.parseString(post("/v1/auth/phone/login", """{"otp":"${backend.otpFor(number)}","phone_number":$phone}""")).asJsonObject["data"].asJsonObject
        val token = login["token"].asString
        val user = GsonUtils.gson.fromJson(login["user"], User::class.java).apply { this.type = type; en_grade_cn = grade }
        post("/v1/user", GsonUtils.toJson(user), token)
        setToken(token)
        setUser(user)
        return token
    }
}
