/*
 * Shows the current user's avatar, nickname and class role, and links to the screens that edit
 * them. The profile views are refreshed in onResume through initData, so changes made in the
 * nickname or class-role screens appear on return. Clicks are dispatched in onLazyClick: the role
 * row opens RoleClassSettingActivity, the nickname row opens EditUserActivity, and the logout
 * button posts a logout request. On a successful logout, the stored auth entry is removed and the
 * login screen starts in a cleared task.
 */
package com.renvaria.leap.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.tu.loadingdialog.LoadingDialog
import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.expand.getUser
import com.renvaria.leap.expand.getUserLogo
import com.renvaria.leap.login.LoginOtherPhoneActivity
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.utils.SPUtils
import com.renvaria.leap.view.CircleImageView
import com.zhouyou.http.exception.ApiException

/**
 * desc: 个人主页
 */
class MyProfileActivity : BaseActivity() {
    /**
     * Created only on the first logout attempt, and reused if the attempt fails and is repeated.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog.Builder(this@MyProfileActivity).setMessage("正在退出登录，请稍后...")
            .setShowMessage(true).create()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here rather than once at creation picks up edits made in the screens this one
        // opens.
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_my_profile

    }

    /**
     * Left empty because the data is loaded in onResume instead.
     */
    override fun getData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "个人资料"
    }

    fun initData() {
//        读取头像
        findViewById<CircleImageView>(R.id.iv_avatar).setImageResource(getUserLogo())
//        班级角色
        val rolesOfClass = resources.getStringArray(R.array.ClassGrade)
//        读取用户名
        findViewById<TextView>(R.id.tv_username).text = (getUser().nickname)
//        获取班级角色
        val level = getUser().en_grade_cn
        // en_grade_cn is a 1-based position in the ClassGrade array: level 1 shows
        // rolesOfClass[0], and 0 or below shows an empty label.
        if (level > 0) {
            findViewById<TextView>(R.id.tv_roleclass).text = rolesOfClass[level - 1]
        } else {
            findViewById<TextView>(R.id.tv_roleclass).text = ("")
        }

    }

    override fun initListeners() {
        super.initListeners()
        findViewById<Button>(R.id.btn_read).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_role_grade).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_nick).setOnClickListener(this)


    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when ((v.id)) {
            R.id.btn_read -> {
                // 退出登录
                lognout()
            }
            R.id.rl_role_grade,R.id.tv_roleclass -> {
                //                班级角色设置
                val bundle = Bundle()
                // The role screen receives isEdt set to true when opened from here.
                bundle.putBoolean("isEdt",true)
                startActivity(RoleClassSettingActivity::class.java,bundle)
            }
            R.id.rl_nick -> {
                //                昵称设置
                startActivity(EditUserActivity::class.java)
            }

        }
    }

    private fun lognout() {
        loadingDialog.show()
        // The logout request is sent with no body; the callback expects a String result.
        HttpRes.requestPost(ApirRequest.logout, null,
            object : CustomCallBack<String>() {
                override fun onSuccess(t: String) {
                    // Removing the saved auth model means the next launch finds no stored login.
                    SPUtils.getInstance().remove(ApirRequest.Common.AUTH_MODEL)
                    // CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot
                    // return to this profile screen after logout.
                    val intent = Intent(this@MyProfileActivity, LoginOtherPhoneActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // The dialog is dismissed before finish so it is not left attached to a
                    // finishing activity.
                    loadingDialog.dismiss()
                    finish()

                }

                override fun onError(e: ApiException) {
                    // On failure the stored auth is left untouched and the user stays on this
                    // screen, still logged in locally.
                    super.onError(e)
                    loadingDialog.dismiss()
                }
            }
        )

    }


}
