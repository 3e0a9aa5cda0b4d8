/*
 * Splash screen that decides where a launch goes: it fetches the current agreement versions, asks
 * for privacy consent when needed, then routes to login, role and class setup, or the main screen.
 * getData compares the saved agreement JSON with the fetched one. If all three versions match, it
 * moves on. Otherwise it shows PrivacyDialog and keeps the fetched JSON in agreement until onAgree
 * saves it. initdata and getUserinfo hold the splash before navigating, and every target clears
 * the task so Back can't return here. With no network, null_view is shown instead of navigating.
 */
package com.renvaria.leap

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.base.BaseWebViewActivity
import com.renvaria.leap.expand.cleanAgreePrivacy
import com.renvaria.leap.expand.getAgreePrivacy
import com.renvaria.leap.expand.hasOpenUpdate
import com.renvaria.leap.expand.isLogin
import com.renvaria.leap.expand.setAgreePrivacy
import com.renvaria.leap.expand.setUser
import com.renvaria.leap.login.LoginOtherPhoneActivity
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.user.RoleClassSettingActivity
import com.renvaria.leap.user.model.Update
import com.renvaria.leap.user.model.User
import com.renvaria.leap.utils.GsonUtils
import com.renvaria.leap.utils.LogUtils
import com.renvaria.leap.utils.SystemInfoUtils
import com.renvaria.leap.utils.UIHandler
import com.renvaria.leap.view.PrivacyDialog
import com.zhouyou.http.exception.ApiException

class SplashActivity : BaseActivity() {

    var startTime: Long = 0
    private val SPLASH_DISPLAY_LENGHT: Long = 3000
    var service_url = ""
    var user_privacy_url = ""
    var child_privacy_url = ""
    /** The fetched agreement, stored once the user agrees to it. */
    private var agreement = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // initListeners reaches this dialog only through a safe call, so its listener is attached
        // only if this assignment has already run.
        mPrivacyDialog = PrivacyDialog()
        // This is the reference time for every delay check below.
        startTime = System.currentTimeMillis()
    }

    override fun getData() {
        HttpRes.requestGet(ApirRequest.latest_update, null,
            object : CustomCallBack<Update>() {
                override fun onSuccess(t: Update) {
                    hasOpenUpdate(false)
                    service_url = t.user_agreement.service.url
                    user_privacy_url = t.user_agreement.user_privacy.url
                    child_privacy_url = t.user_agreement.child_privacy.url
                    val isPrivacy: String? = getAgreePrivacy()
                    // With no saved consent, the dialog is shown first. Navigation waits for
                    // onAgree.
                    if (isPrivacy.isNullOrBlank()) {
                        mPrivacyDialog?.show(supportFragmentManager)
                        // The fetched agreement is stored only when the user agrees, so leaving
                        // any other way brings the dialog back on the next launch.
                        agreement = GsonUtils.toJson(t)
                    } else {
                        // 解析本地保存的协议版本，解析失败按未保存处理
                        val latest_update: Update? =
                            if (!TextUtils.isEmpty(isPrivacy)) {
                                try {
                                    GsonUtils.gson.fromJson(isPrivacy, Update::class.java)
                                } catch (e: Exception) {
                                    Log.e("GsonUtils", e.message ?: "Gson解析异常")
                                    null
                                }
                            } else null
                        // Each saved version falls back to -222 when the saved JSON is missing,
                        // unparsable or lacks that field. Such a case counts as a mismatch unless
                        // the server also reports -222, so any changed or missing version reopens
                        // the dialog.
                        if (latest_update?.user_agreement?.child_privacy?.version ?: -222 == t.user_agreement.child_privacy.version
                            && latest_update?.user_agreement?.service?.version ?: -222 == t.user_agreement.service.version
                            && latest_update?.user_agreement?.user_privacy?.version ?: -222 == t.user_agreement.user_privacy.version
                        ) {
                            initdata()
                            // The fresh response replaces the saved copy even though the versions
                            // already match.
                            setAgreePrivacy(GsonUtils.toJson(t))
                        } else {
                            mPrivacyDialog?.show(supportFragmentManager)
                            agreement = GsonUtils.toJson(t)
                        }
                    }
                }

                override fun onError(e: ApiException) {
                    // If the agreement request fails, the consent check is skipped and navigation
                    // continues.
                    initdata()
                }
            })

    }

    private fun initdata() {
        LogUtils.d("initdata")
        if (isLogin()) {
            LogUtils.d("initdata-true")
            getUserinfo()
        } else {
            LogUtils.d("initdata-false")

            // The delay is all or nothing, not the time remaining. For example, if 1200 ms have
            // elapsed, the wait is the full 3000 ms, so the splash lasts 4200 ms. If 3500 ms have
            // elapsed, the next screen opens at once.
            val dealy: Long = when (System.currentTimeMillis() - startTime > SPLASH_DISPLAY_LENGHT) {
                true -> {
                    0
                }
                else -> {
                    SPLASH_DISPLAY_LENGHT
                }
            }
            // Offline users who are not logged in stay on the splash with the empty view shown
            // instead of moving to login.
            if (SystemInfoUtils.isInternetAvailable(this)) {
                UIHandler.get().postDelayed({
                    jumpToLogin()
                }, dealy)
            } else {
                UIHandler.get().postDelayed({
                    null_view.visibility = View.VISIBLE
                }, dealy)
            }
        }
    }

    override fun initListeners() {
        mPrivacyDialog?.setOnOptionClickListener(object : PrivacyDialog.OnOptionClickListener {
            // Saves the JSON that getData stored in agreement, so the next launch compares against
            // these versions.
            override fun onAgree() {
                setAgreePrivacy(agreement)
                initdata()
            }

            override fun onQuit() {
                // The saved consent is cleared on quit, so the next launch asks again.
                cleanAgreePrivacy()
                finish()
            }

            // The dialog is shown only on getData's success path, after all three URLs have been
            // filled in.
            override fun jumpPrivacyTerm1() {
                BaseWebViewActivity.startIntent(
                    this@SplashActivity,
                    "《用户服务协议》",
                    service_url
                )
            }

            override fun jumpPrivacyTerm2() {
                BaseWebViewActivity.startIntent(
                    this@SplashActivity,
                    "《用户隐私政策》",
                    user_privacy_url
                )
            }

            override fun jumpPrivacyTerm3() {
                BaseWebViewActivity.startIntent(
                    this@SplashActivity,
                    "《儿童用户隐私政策》",
                    child_privacy_url
                )
            }

        })

    }

    private fun getUserinfo() {
        // When offline, this always waits the full 3000 ms, whatever time has already passed.
        if (!SystemInfoUtils.isInternetAvailable(this)) {
            UIHandler.get().postDelayed({
                null_view.visibility = View.VISIBLE
            }, SPLASH_DISPLAY_LENGHT)
            return
        }
        HttpRes.requestGet(ApirRequest.user, null, object : CustomCallBack<User>() {
            override fun onSuccess(t: User) {
                setUser(t)
                val dealy: Long = when (System.currentTimeMillis() - startTime > SPLASH_DISPLAY_LENGHT) {
                    true -> {
                        0
                    }
                    else -> {
                        SPLASH_DISPLAY_LENGHT
                    }
                }
                UIHandler.get().postDelayed({
                    // An "unknown" type or a negative en_grade_cn means role or class setup is
                    // incomplete, so that screen opens instead of the main one.
                    if (t.type == "unknown" || t.en_grade_cn < 0) {
                        startActivity(RoleClassSettingActivity().javaClass)
                        finish()
                    } else {
                        startMain()
                    }
                }, dealy)
            }

            override fun onError(e: ApiException) {
                val dealy: Long = when (System.currentTimeMillis() - startTime > SPLASH_DISPLAY_LENGHT) {
                    true -> {
                        0
                    }
                    else -> {
                        SPLASH_DISPLAY_LENGHT
                    }
                }
                // Only an expired token sends the user to login; any other error still opens main
                // with the cached user.
                if (e.code == ApirRequest.Code.ACCESS_TOKEN_EXPIRED) {
                    UIHandler.get().postDelayed({
                        jumpToLogin()
                    }, dealy)
                } else {
                    UIHandler.get().postDelayed({
                        startMain()
                    }, dealy)
                }
            }

        })
    }

    private fun startMain() {
        val intent = Intent(
            this@SplashActivity, MainActivity().javaClass
        ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }


    private fun jumpToLogin() {
        LogUtils.d("jumpToLogin")
        // This uses the same task-clearing flags as startMain, so Back from login leaves the app.
        val intent = Intent(
            this@SplashActivity, LoginOtherPhoneActivity().javaClass
        ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Created in initView and used in getData and initListeners. It is null until initView runs,
     * which is why every use goes through a safe call.
     */
    private var mPrivacyDialog: PrivacyDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.act_splash
    }

    override fun isShowNull(): Boolean {
        return false
    }
}
