/*
 * Lets the user change their nickname. getData fills the edit field with the stored user's
 * nickname. Clicks on the confirm button are handled in onLazyClick, which calls confirm. confirm
 * rejects blank input and posts the user object with the new nickname. On success it stores the
 * returned User through setUser and closes the screen, and a loading dialog covers the request
 * until it succeeds or fails.
 */
package com.renvaria.leap.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.android.tu.loadingdialog.LoadingDialog
import com.hjq.toast.ToastUtils
import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.expand.getUser
import com.renvaria.leap.expand.setUser
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.user.model.User
import com.zhouyou.http.exception.ApiException

/**
 * desc: 修改个人信息
 */
class EditUserActivity : BaseActivity() {
    /**
     * Built lazily, so no dialog is created unless a non-blank nickname is submitted.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog.Builder(this@EditUserActivity).setMessage("正在加载中，请稍后...")
            .setShowMessage(true).create()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_edit_user
    }

    override fun getData() {
        val nickname = getUser().nickname
        findViewById<AppCompatEditText>(R.id.ed_text).setText(nickname)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "修改昵称"
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<AppCompatButton>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when ((v.id)) {
            R.id.btn_confirm -> {
                confirm()
            }
        }
    }

    private fun confirm() {
        // Trimming first makes whitespace-only input count as blank, e.g. "  " becomes "" and only
        // the toast is shown.
        val nickName = findViewById<AppCompatEditText>(R.id.ed_text).text.toString().trim()
        if (nickName.isBlank()) {
            ToastUtils.show("请输入修改的内容")
            return
        }
        loadingDialog.show()
        // The whole user from getUser is posted, so its other fields are sent along with the
        // changed nickname.
        val user = getUser()
        user.nickname = nickName
        HttpRes.requestPost(ApirRequest.user, user, object : CustomCallBack<User>() {
            override fun onSuccess(t: User) {
                // The server's returned User is stored, not the locally edited one, so local state
                // matches what the server accepted.
                setUser(t)
                finish()
                loadingDialog.dismiss()
            }

            override fun onError(e: ApiException) {
                // The screen stays open on failure, so the user can edit the text and confirm
                // again.
                super.onError(e)
                loadingDialog.dismiss()
            }
        })
    }
}
