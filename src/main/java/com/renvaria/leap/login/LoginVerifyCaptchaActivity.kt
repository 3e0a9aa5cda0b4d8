/*
 * Second login step: it shows the phone number the code was sent to, runs a 60-second resend
 * countdown, and posts the entered code to the login endpoint. The countdown timer is shared
 * state: getData starts it, a successful resend restarts it, its finish swaps the resend tips back
 * to the send button, and onDestroy cancels it. The PhoneNumber from the intent and the entered
 * code form the login request. On success the token and user are stored, and the next screen
 * depends on whether the user's profile is already set up.
 */
package com.renvaria.leap.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.android.tu.loadingdialog.LoadingDialog
import com.renvaria.leap.MainActivity
import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.expand.token
import com.renvaria.leap.expand.user
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.net.requestData.PhoneNumber
import com.renvaria.leap.net.requestData.ReOtpLogin
import com.renvaria.leap.net.requestData.ReqPhoneLogin
import com.renvaria.leap.user.RoleClassSettingActivity
import com.renvaria.leap.user.model.Login
import com.renvaria.leap.view.VerificationCodeInputView
import com.zhouyou.http.exception.ApiException

class LoginVerifyCaptchaActivity : BaseActivity() {
    /**
     * Set once in initView from the intent; the login and resend requests are skipped while it is
     * null.
     */
    private var phoneNumber: PhoneNumber? = null

    override fun getData() {
        initData()
    }

    /**
     * Built on first use; only the login request shows it, and that request dismisses it in both
     * its success and its error callback.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog.Builder(this)
                .setMessage("正在加载中，请稍后...")
                .setShowMessage(true)
                .create()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_login_verify_captcha
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The caller must pass a PhoneNumber under the "phoneNumber" extra; the cast to a non-null
        // type throws if the extra is absent or of another type.
        phoneNumber = intent.getSerializableExtra("phoneNumber") as PhoneNumber
        phoneNumber?.let {
            val text = String.format(getString(R.string.login_verify_captcha_send), it.number)
            val spannable = SpannableString(text)
            // The number is found in the formatted text so the green span covers only its
            // characters, from start to start plus its length.
            val start = text.indexOf(it.number)
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#4AD49F")), start, start + it.number.length, 0)
            findViewById<TextView>(R.id.tv_tip).text = spannable
        }
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<Button>(R.id.btn_send_captcha).setOnClickListener(this)
        findViewById<VerificationCodeInputView>(R.id.tv_VerificationCodeInput).setOnInputListener(object : VerificationCodeInputView.OnInputListener {
            override fun onInput() {
            }

            // Fires once all digits are entered; code.toString() turns a null code into the text
            // "null" rather than failing.
            override fun onComplete(code: String?) {
                loadingDialog.show()
                phoneNumber?.run {
                    val reqPhoneNumber = ReOtpLogin(code.toString(), this)
                    HttpRes.requestPost(
                            ApirRequest.login,
                            reqPhoneNumber,
                            object : CustomCallBack<Login>() {
                                override fun onSuccess(login: Login) {
                                    loadingDialog.dismiss()
                                    token = login.token
                                    user = login.user
                                    // The user counts as returning only when the type is set and
                                    // the grade is zero or more. For example, type "student" with
                                    // en_grade_cn 2 goes to MainActivity, while type "unknown" or
                                    // grade -1 goes to role and class setup.
                                    if (login.user.type != "unknown" && login.user.en_grade_cn >= 0) {
                                        // 老用户
                                        val intent = Intent(this@LoginVerifyCaptchaActivity, MainActivity().javaClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                        // from the main screen cannot return to login.
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        // 新用户
                                        startActivity(RoleClassSettingActivity().javaClass)
                                        finish()
                                    }
                                }
                                override fun onError(e: ApiException) {
                                    // The base callback shows the toast or sends the token event;
                                    // the dialog is dismissed here so the user can enter the code
                                    // again.
                                    super.onError(e)
                                    loadingDialog.dismiss()
                                }
                            }, false)
                }
            }
        })
    }

    fun initData() {
        mCountDownTimer.start()
    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when (v.id) {
            R.id.btn_send_captcha -> getCaptcha()
        }

    }

    fun getCaptcha() {
        phoneNumber?.let {
            // The button is hidden before the request goes out, so a GONE button cannot be tapped
            // again while a send is pending.
            findViewById<Button>(R.id.btn_send_captcha).visibility = View.GONE
            findViewById<TextView>(R.id.tv_resend_tips).visibility = View.VISIBLE

            val reqPhoneNumber = ReqPhoneLogin(it)
            HttpRes.requestPost(
                    ApirRequest.request_otp,
                    reqPhoneNumber,
                    object : CustomCallBack<String>() {
                        override fun onSuccess(t: String) {
                            // Cancelling before starting resets the countdown to the full 60
                            // seconds even if the previous run is still ticking.
                            mCountDownTimer.cancel()
                            mCountDownTimer.start()
                        }

                        override fun onError(e: ApiException) {
                            super.onError(e)

                            // On failure the send button comes back at once instead of waiting for
                            // the countdown to end.
                            findViewById<Button>(R.id.btn_send_captcha).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_resend_tips).visibility = View.GONE
                        }
                    }, false)
        }
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms, and each tick shows the whole seconds left,
     * e.g. 59400 ms shows 59. It is built when the activity is constructed, so getData can start
     * it.
     */
    private val mCountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tv_resend_tips).text = String.format(
                    getString(R.string.login_verify_captcha_resend_countdown),
                    millisUntilFinished / 1000
            )
        }

        override fun onFinish() {
            // Restores the same view state as the error path in getCaptcha.
            findViewById<Button>(R.id.btn_send_captcha).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_resend_tips).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks that would otherwise keep updating views of a destroyed activity.
        mCountDownTimer.cancel()
    }
}
