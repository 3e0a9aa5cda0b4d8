/*
 * Checks the start path from splash to login or main, the privacy consent dialog, OTP login and
 * this-phone login, token loss and the shared error callback. The tests seed state through stored
 * agreement data, loginAs and direct API posts, and then judge each screen by started intents,
 * toasts and stored values such as the token and the agreement. serverUpdate reads the backend's
 * current update data, which is the data the app stores once the user agrees.
 */
package com.renvaria.leap

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvaria.leap.base.BaseWebViewActivity
import com.renvaria.leap.event.EventBusEvent
import com.renvaria.leap.event.EventCode
import com.renvaria.leap.expand.getAgreePrivacy
import com.renvaria.leap.expand.getToken
import com.renvaria.leap.expand.getUser
import com.renvaria.leap.expand.setAgreePrivacy
import com.renvaria.leap.login.LoginLocalPhoneActivity
import com.renvaria.leap.login.LoginOtherPhoneActivity
import com.renvaria.leap.login.LoginVerifyCaptchaActivity
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.requestData.PhoneNumber
import com.renvaria.leap.user.RoleClassSettingActivity
import com.renvaria.leap.view.PrivacyDialog
import com.zhouyou.http.exception.ApiException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** App start, privacy consent, phone login, this-phone login, shared request handling. */
class StartJobsTest : AppTest() {

    /** The server's latest_update data, as the app stores it. */
    private fun serverUpdate(): JsonObject =
        JsonParser.parseString(URL(backend.baseUrl + "/v1/mobile_app/android/latest_update").readText()).asJsonObject["data"].asJsonObject

    /**
     * Launches the splash screen through the shared launch helper.
     */
    private fun splash(): SplashActivity = launch(SplashActivity::class.java)

    /**
     * The consent dialog attached to the activity, or null when none is shown.
     */
    private fun dialogOf(a: FragmentActivity) = a.supportFragmentManager.fragments.filterIsInstance<PrivacyDialog>().firstOrNull()

    /**
     * Moves only looper time on; it does not sleep.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))


    /**
     * Taps a view inside a dialog and then gives it 800 ms of looper time for its result.
     */
    private fun clickIn(v: View, id: Int) {
        v.findViewById<View>(id).performClick()
        idle(800)
    }

    @Test
    fun appStartOpensLoginWhenLoggedOutAndMainWhenLoggedIn() {
        // Storing the current agreement data means the consent dialog is not shown.
        setAgreePrivacy(serverUpdate().toString())
        val t0 = SystemClock.uptimeMillis()
        val a = splash()
        nextStarted(LoginOtherPhoneActivity::class.java)
        // The splash screen waits at least 3000 ms of uptime before it moves on.
        assertTrue("splash delay kept", SystemClock.uptimeMillis() - t0 >= 3000)
        assertNull(dialogOf(a))
        assertTrue(a.isFinishing)

        loginAs("13800010001")
        splash()
        nextStarted(MainActivity::class.java)
    }

    @Test
    fun splashComparesAgreementVersionsRoutesIncompleteUsersAndShowsOfflineView() {
        // A stored agreement with another version brings the dialog back; the old copy stays until agreed.
        val old = serverUpdate().apply { this["user_agreement"].asJsonObject["user_privacy"].asJsonObject.addProperty("version", 0) }
        // Version 0 differs from the server's, so the dialog shows again.
        setAgreePrivacy(old.toString())
        val a = splash()
        idleUntil { dialogOf(a)?.dialog?.isShowing == true }
        // The old copy stays stored, and no screen starts until the user answers.
        assertEquals(old, JsonParser.parseString(getAgreePrivacy()))
        assertNull(shadowOf(app).nextStartedActivity)
        // The current data is put back so the routing checks below get no dialog.
        setAgreePrivacy(serverUpdate().toString())

        // Type "unknown" or a negative grade -> role and class setup.
        loginAs("13800010002", type = "unknown", grade = 3)
        splash()
        nextStarted(RoleClassSettingActivity::class.java)
        loginAs("13800010003", type = "student", grade = -1)
        splash()
        nextStarted(RoleClassSettingActivity::class.java)

        // Offline: the empty view instead of a next screen.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // With no active network, splash shows null_view and starts no screen.
        val off = splash()
        idleUntil { off.null_view.visibility == View.VISIBLE }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun privacyConsentQuitClearsAgreementLinksOpenTermsAgreeGoesOn() {
        val server = serverUpdate()["user_agreement"].asJsonObject
        // Leaving without an answer stores nothing, so the next launch asks again.
        splash().also { idleUntil { dialogOf(it)?.view != null } }.finish()
        // The dialog was closed unanswered, so the stored agreement is still an empty string.
        assertEquals("", getAgreePrivacy())
        val first = splash()
        idleUntil { dialogOf(first)?.view != null }
        // Quit stores nothing and finishes the splash screen.
        clickIn(dialogOf(first)!!.requireView(), R.id.tv_quit)
        assertEquals("", getAgreePrivacy())
        assertTrue(first.isFinishing)

        val a = splash()
        idleUntil { dialogOf(a)?.view != null }
        val tv = dialogOf(a)!!.requireView().findViewById<TextView>(R.id.tv_content)
        val text = tv.text as Spanned
        // Clicks every clickable span in the dialog text and maps each span's text to the URL of
        // the web screen it opens.
        val urls = text.getSpans(0, text.length, ClickableSpan::class.java).associate { span ->
            span.onClick(tv)
            val i = nextStarted()
            assertEquals(BaseWebViewActivity::class.java.name, i.component!!.className)
            text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString() to i.getStringExtra("url")
        }
        // The three terms link to the service, privacy and child privacy URLs from the server
        // data.
        assertEquals(mapOf(
            a.getString(R.string.login_term_register) to server["service"].asJsonObject["url"].asString,
            a.getString(R.string.login_term_privacy) to server["user_privacy"].asJsonObject["url"].asString,
            a.getString(R.string.login_term_children_privacy) to server["child_privacy"].asJsonObject["url"].asString), urls)

        // Agreeing stores the server data and moves on to the other-phone login.
        clickIn(dialogOf(a)!!.requireView(), R.id.btn_agree)
        nextStarted(LoginOtherPhoneActivity::class.java)
        assertEquals(serverUpdate(), JsonParser.parseString(getAgreePrivacy()))
    }

    @Test
    fun phoneLoginWithOtpStoresTokenAndOpensRoleSetup() {
        val number = "13800010010"
        val login = launch(LoginOtherPhoneActivity::class.java)
        login.findViewById<EditText>(R.id.et_phone).setText(number)
        // The terms box must be ticked, or sending the code stops at a toast.
        login.findViewById<CheckBox>(R.id.cb_term).isChecked = true
        click(login, R.id.btn_send_captcha)
        val verifyIntent = nextStarted()
        assertEquals(LoginVerifyCaptchaActivity::class.java.name, verifyIntent.component!!.className)
        assertEquals(number, (verifyIntent.getSerializableExtra("phoneNumber") as PhoneNumber).number)

        val verify = open<LoginVerifyCaptchaActivity>(verifyIntent)
        val input = verify.findViewById<ViewGroup>(R.id.tv_VerificationCodeInput)
        (input.getChildAt(0) as EditText).setText(backend.otpFor(number))
        // Entering the backend's code in the first field verifies it with no confirm tap, and a
        // new user goes to role setup.
        nextStarted(RoleClassSettingActivity::class.java)
        assertTrue(getToken().isNotBlank())
        // A new account starts with type "unknown".
        assertEquals("unknown", getUser().type)
    }

    @Test
    fun loginChecksConsentFirstRejectsWrongOtpAndResendsAfterCountdown() {
        val login = launch(LoginOtherPhoneActivity::class.java)
        // Without the terms ticked, the toast asks for consent; once ticked, an empty number gives
        // the phone check toast.
        click(login, R.id.btn_send_captcha)
        assertEquals(login.getString(R.string.login_term_check_error), toast())
        login.findViewById<CheckBox>(R.id.cb_term).isChecked = true
        Thread.sleep(700) // the double-tap guard counts wall-clock time
        click(login, R.id.btn_send_captcha)
        assertEquals(login.getString(R.string.login_phone_check), toast())
        assertNull(shadowOf(app).nextStartedActivity)

        val number = "13800010011"
        // The code is requested straight from the API so the verify screen can be tested on its
        // own.
        post("/v1/auth/phone/request_otp", """{"phone_number":{"country_code":"CN","number":"$number"}}""")
        val otp = backend.otpFor(number)!!
        val verify = launch(LoginVerifyCaptchaActivity::class.java, Bundle().apply { putSerializable("phoneNumber", PhoneNumber("CN", number)) })
        // Swaps every digit for a different one: 0 becomes 1 and anything else becomes 0, so 1234
        // becomes 0000 and 0000 becomes 1111.
        val wrong = otp.map { if (it == '0') '1' else '0' }.joinToString("")
        (verify.findViewById<ViewGroup>(R.id.tv_VerificationCodeInput).getChildAt(0) as EditText).setText(wrong)
        idleUntil { toast() == "验证码错误" }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("", getToken())

        val resend = verify.findViewById<View>(R.id.btn_send_captcha)
        // The resend button stays hidden at 59 s and shows by 60.5 s. Pressing it hides the button
        // again and gets the backend to issue a new code.
        idle(59_000)
        assertEquals(View.GONE, resend.visibility)
        idle(1_500)
        assertEquals(View.VISIBLE, resend.visibility)
        click(verify, R.id.btn_send_captcha)
        assertEquals(View.GONE, resend.visibility)
        idleUntil { backend.otpFor(number) != otp }
    }

    @Test
    fun localPhoneScreenShowsSimAndOffersBothLogins() {
        // The phone state permissions let the screen read the SIM's number and operator.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS")
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setLine1Number("13800010020")
        tm.setSimOperator("46000")
        tm.setSimOperatorName("CMCC")
        val a = launch(LoginLocalPhoneActivity::class.java)
        assertEquals("13800010020", a.findViewById<TextView>(R.id.tv_phone).text.toString())
        // For this SIM setup, the operator text contains 中国移动.
        assertTrue(a.findViewById<TextView>(R.id.tv_ProvidersName).text.contains("中国移动"))
        // Using this phone's number logs in a new user and opens role setup; the other button
        // opens the other-phone login.
        click(a, R.id.btn_local_phone)
        nextStarted(RoleClassSettingActivity::class.java)
        click(a, R.id.btn_other_phone)
        nextStarted(LoginOtherPhoneActivity::class.java)
    }

    @Test
    fun droppedTokenOnRequestSendsMainToLogin() {
        val token = loginAs("13800010030")
        // After logout the old token is dropped, so MainActivity's first request sends it to the
        // login screen and finishes it. The finally block destroys the activity in any case.
        post("/v1/auth/logout", "{}", token)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            nextStarted(LoginOtherPhoneActivity::class.java)
            assertTrue(main.get().isFinishing)
        } finally {
            main.destroy()
        }
    }

    /**
     * Records the code of each EventBusEvent posted while it is registered.
     */
    class Events {
        val codes = ArrayList<Int>()
        @Subscribe fun on(e: EventBusEvent) { codes.add(e.code) }
    }

    @Test
    fun callbackErrorCodesToastOrSignal() {
        val events = Events()
        EventBus.getDefault().register(events)
        try {
            val cb = object : CustomCallBack<String>() { override fun onSuccess(t: String) {} }
            // Code 1009 shows its toast and posts TOKEN_REFLA, while code 500 shows a fixed server
            // error toast, ignores its message and posts no event.
            cb.onError(ApiException(1009, "x"))
            idle(100)
            assertEquals(" 服务不可用，请稍后再试", toast())
            assertEquals(listOf(EventCode.TOKEN_REFLA), events.codes)
            cb.onError(ApiException(500, " "))
            idle(100)
            assertEquals("服务器异常，请稍后再试试", toast())
            assertEquals(1, events.codes.size)
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }
}
