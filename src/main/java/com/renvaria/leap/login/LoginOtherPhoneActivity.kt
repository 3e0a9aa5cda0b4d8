/*
 * Runs the phone-number login screen that asks the server to send a one-time code. After setup it
 * fetches agreement links for the clickable terms text. While the number is typed, it enables the
 * send button only for numbers that pass the phone check. A tap checks the terms box and the
 * number, then posts the request and opens the code-entry screen on success. When the open-update
 * flag is not yet set, it also parses cached update JSON once and may show an update dialog.
 */
package com.renvaria.leap.login

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.android.tu.loadingdialog.LoadingDialog
import com.hjq.toast.ToastUtils
import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.base.BaseWebViewActivity
import com.renvaria.leap.expand.OpenUpdate
import com.renvaria.leap.expand.agreePrivacy
import com.renvaria.leap.expand.hasOpenUpdate
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomApiResult
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.net.requestData.PhoneNumber
import com.renvaria.leap.net.requestData.ReqPhoneLogin
import com.renvaria.leap.user.model.Privacy
import com.renvaria.leap.user.model.Update
import com.renvaria.leap.utils.GsonUtils
import com.renvaria.leap.utils.PhoneUtil
import com.renvaria.leap.view.ThemeClickableSpan
import com.renvaria.leap.view.UpdateAppDialog
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.download.DownloadTask
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.exception.ServerException

class LoginOtherPhoneActivity : BaseActivity() {

    override fun getData() {
        initData()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The flag is set right after the dialog is prepared, so the update prompt is considered
        // at most once while OpenUpdate() stays true.
        if (!OpenUpdate()) {
            setUpdate()
            hasOpenUpdate(true)
        }
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<Button>(R.id.btn_send_captcha).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_phone)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The button state follows each edit, so a number that fails
                    // PhoneUtil.checkPhone cannot be submitted by tapping.
                    findViewById<Button>(R.id.btn_send_captcha).isEnabled =
                        PhoneUtil.checkPhone(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {}

            })
    }

    /**
     * Stays null until the agreement request succeeds; links tapped before that open with an empty
     * URL.
     */
    private var mPrivacy: Privacy? = null

    /**
     * The span links read mPrivacy when tapped, not when built, so the text can be set before the
     * request below finishes.
     */
    fun initData() {
        findViewById<AppCompatTextView>(R.id.tv_term)?.apply {
            text = getTermSpannableString()
        }
        findViewById<AppCompatTextView>(R.id.tv_term)?.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<AppCompatTextView>(R.id.tv_term)?.apply {
            // A transparent highlight stops a tapped link from keeping a colored background.
            highlightColor = ContextCompat.getColor(this@LoginOtherPhoneActivity, R.color.transparent)
        }
        HttpRes.requestGet(ApirRequest.user_agreement, null,
            object : CustomCallBack<Privacy>() {
                override fun onSuccess(privacy: Privacy) {
                    mPrivacy = privacy
                }
            }, false)
    }

    /**
     * Each term string must occur inside termInfo: indexOf returns -1 when it is missing, and a
     * negative span start makes setSpan throw. Only the first occurrence is linked.
     */
    private fun getTermSpannableString(): SpannableString {
        val termInfo = getString(R.string.login_other_phone_term_info)
        val spannableString= SpannableString(termInfo)
        getString(R.string.login_term_register).apply {
            val startIndex = termInfo.indexOf(this)
            spannableString.setSpan(ThemeClickableSpan(this@LoginOtherPhoneActivity) {
                val url = mPrivacy?.service?.url ?: ""
                // Inside apply, this is the link text, so the tapped text is passed to the web
                // page together with the URL.
                BaseWebViewActivity.startIntent(this@LoginOtherPhoneActivity, this, url) },
                startIndex,
                startIndex + this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        getString(R.string.login_term_privacy).apply {
            val startIndex = termInfo.indexOf(this)
            spannableString.setSpan(ThemeClickableSpan(this@LoginOtherPhoneActivity) {
                val url = mPrivacy?.user_privacy?.url ?: ""
                BaseWebViewActivity.startIntent(this@LoginOtherPhoneActivity, this, url) },
                startIndex,
                startIndex + this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        getString(R.string.login_term_children_privacy).apply {
            val startIndex = termInfo.indexOf(this)
            spannableString.setSpan(ThemeClickableSpan(this@LoginOtherPhoneActivity) {
                val url = mPrivacy?.child_privacy?.url ?: ""
                BaseWebViewActivity.startIntent(this@LoginOtherPhoneActivity, this, url) },
                startIndex,
                startIndex + this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    override fun getLayoutId(): Int {
        return R.layout.act_login_other_phone
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog.Builder(this)
            .setMessage("正在发送验证码，请稍后...")
            .setShowMessage(true)
            .create()
    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when (v.id) {
            R.id.btn_send_captcha -> {
                // The terms box is checked before the number, so an unchecked box gets its toast
                // even when the field is empty.
                if (!findViewById<AppCompatCheckBox>(R.id.cb_term).isChecked) {
                    ToastUtils.show(R.string.login_term_check_error)
                    return
                }
                // The trimmed input is stored in the shared lazy PhoneNumber, which is later
                // passed to the next screen.
                phoneNumber.number =
                    findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
                if (phoneNumber.number.isNullOrBlank()) {
                    ToastUtils.show(R.string.login_phone_check)
                    return
                }
                jumpToVerifyCaptcha()
            }
        }
    }

    /**
     * Created once with region CN, then reused; each tap only replaces its number.
     */
    private val phoneNumber: PhoneNumber by lazy { PhoneNumber("CN", "") }

    private fun jumpToVerifyCaptcha() {
        loadingDialog.show()
        // The response body arrives as a raw string and is parsed here, not by the callback's own
        // type handling.
        HttpRes.requestPost(ApirRequest.request_otp, ReqPhoneLogin(phoneNumber),
            object : CustomCallBack<String>() {
                override fun onSuccess(t: String) {
                    loadingDialog.dismiss()
                    // An empty body or invalid JSON both give null. isOk(null) is then expected to
                    // fail, so the error path reports code -1.
                    val result = if (!TextUtils.isEmpty(t)) {
                        try {
                            GsonUtils.gson.fromJson(t, CustomApiResult::class.java)
                        } catch (e: Exception) {
                            Log.e("GsonUtils", e.message ?: "Gson解析异常")
                            null
                        }
                    } else {
                        null
                    }
                    // Only an OK result moves on; the number goes to the next screen under the key
                    // phoneNumber.
                    if (ApiException.isOk(result)) {
                        startActivity(LoginVerifyCaptchaActivity().javaClass,
                            Bundle().apply {
                                putSerializable("phoneNumber", phoneNumber)
                            })
                    } else {
                        // Failures are sent to onError so they share its handling, with a default
                        // code of -1, for example when result is null.
                        onError(ApiException(ServerException(result?.code ?: -1, result?.msg), result?.code ?: -1))
                    }
                }

                override fun onError(e: ApiException) {
                    // Dismiss runs here as well, because a transport error never reaches
                    // onSuccess.
                    super.onError(e)
                    loadingDialog.dismiss()
                }
            }, false)
    }

    private fun setUpdate() {
        val app = UpdateAppDialog()
        // agreePrivacy is treated as JSON for an Update; an empty value or a parse failure gives
        // null, and then no dialog is shown.
        val versionJson = agreePrivacy
        val update: Update? = if (!TextUtils.isEmpty(versionJson)) {
            try {
                GsonUtils.gson.fromJson(versionJson, Update::class.java)
            } catch (e: Exception) {
                Log.e("GsonUtils", e.message ?: "Gson解析异常")
                null
            }
        } else {
            null
        }
        update?.app_version?.let {
            // The dialog appears only when the server version string differs from the hardcoded
            // one, so any difference triggers it, including an older version.
            if (it.version != "1.0.4") {
                app.setContent(it.changes)
                app.forcedUpdate(it.forced_update)
                app.setOnOptionClickListener( object : UpdateAppDialog.OnOptionClickListener {
                    override fun onAgree() {
                        // Any running download is cancelled before a new one starts, so two
                        // downloads don't run at once.
                        Beta.cancelDownload()
                        // 开始手动下载
                        val apk = Beta.startDownload()
                        // The screen closes only when the download reports DOWNLOADING; otherwise
                        // the user stays on it without a message.
                        if (apk != null && apk.status == DownloadTask.DOWNLOADING) {
                            ToastUtils.show("正在下载更新，请稍后...")
                            finish()
                        }
                    }

                    override fun onQuit() {
                        app.dismiss()
                    }

                })
                app.show(supportFragmentManager)
            }
        }

    }

}
