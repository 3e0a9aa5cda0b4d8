/*
 * Shows a screen that offers one-tap login with the device's phone number or a switch to another
 * number. initView calls PhoneUtil.SIMCardInfo before it reads the number and carrier name that
 * fill the text views. initData turns the terms text into clickable link spans. initListeners
 * routes the two buttons and the terms view to this activity's onClick, which starts the next
 * screen.
 */
package com.renvaria.leap.login

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.user.RoleClassSettingActivity
import com.renvaria.leap.utils.PhoneUtil
import com.renvaria.leap.view.ThemeClickableSpan

class LoginLocalPhoneActivity : BaseActivity() {

    override fun getData() {
        initData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initView()
    }

    fun initView() {
        PhoneUtil.SIMCardInfo(this)
        val phoneNumber = PhoneUtil.getPhoneNumber()

        val phoneTextView = findViewById<TextView>(R.id.tv_phone)
        phoneTextView.text = phoneNumber

        val providersName = PhoneUtil.getProvidersName()
        val providerView = findViewById<TextView>(R.id.tv_ProvidersName)
        // The carrier name is shown with a leading space and a suffix saying that it provides the
        // verification service.
        providerView.text = " " + providersName + "提供认证服务"
    }

    // 初始化点击事件（无 Kotlin 扩展）
    override fun initListeners() {
        super.initListeners()
        // 本机号一键登录按钮
        findViewById<Button>(R.id.btn_local_phone)
            .setOnClickListener(this)

        // 其他手机号登录按钮
        findViewById<Button>(R.id.btn_other_phone)
            .setOnClickListener(this)

        // 用户协议点击
        findViewById<TextView>(R.id.tv_term)
            .setOnClickListener(this)
    }

    fun initData() {
        val tvTerm = findViewById<TextView>(R.id.tv_term)
        tvTerm?.text = getTermSpannableString()
        // LinkMovementMethod makes the ClickableSpans respond to taps, and the transparent
        // highlight hides the tap highlight.
        findViewById<TextView>(R.id.tv_term)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_term)
            ?.highlightColor = ContextCompat.getColor(this, R.color.transparent)
    }

    override fun onClick(v: View?) {
        // A tap on the terms view does nothing here; link taps are handled by the spans set in
        // initData.
        when (v!!.id) {
            R.id.btn_local_phone -> jumpLoginLocalPhone()
            R.id.btn_other_phone -> jumpLoginOtherPhone()
            R.id.tv_term -> {}
        }
    }

    /**
     * 跳转本机号一键登录
     */
    private fun jumpLoginLocalPhone() {
        // One-tap login goes straight to RoleClassSettingActivity, and this activity does no
        // verification itself.
        startActivity(RoleClassSettingActivity::class.java)
    }

    /**
     * 跳转其他手机号登录
     */
    private fun jumpLoginOtherPhone() {
        startActivity(LoginOtherPhoneActivity::class.java)
    }

    /**
     * 设置带链接的用户协议
     */
    private fun getTermSpannableString(): SpannableString {
        val termString = getString(R.string.login_local_phone_term_info)
        val spannableString = SpannableString(termString)

        val register = getString(R.string.login_term_register)
        // Each span covers one link phrase found by indexOf in the full terms string. The three
        // phrases come from separate string resources, so each must appear verbatim in the terms
        // text for its span range to be valid.
        var startIndex = termString.indexOf(register)
        // The span click handlers are empty, so the links take taps but trigger no action.
        spannableString.setSpan(
            ThemeClickableSpan(this) {
            },
            startIndex,
            startIndex + register.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacy = getString(R.string.login_term_privacy)
        startIndex = termString.indexOf(privacy)
        spannableString.setSpan(
            ThemeClickableSpan(this) {
            },
            startIndex,
            startIndex + privacy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val childrenPrivacy = getString(R.string.login_term_children_privacy)
        startIndex = termString.indexOf(childrenPrivacy)
        spannableString.setSpan(
            ThemeClickableSpan(this) {
            },
            startIndex,
            startIndex + childrenPrivacy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    override fun getLayoutId() = R.layout.act_login_local_phone
}
