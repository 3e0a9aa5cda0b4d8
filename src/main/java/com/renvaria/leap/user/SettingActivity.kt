/*
 * Settings screen that shows the user's avatar, nickname, grade, check-in days and
 * finished-article count, and routes taps to profile editing, the article list, web pages or
 * account deletion. The counts come from intent extras read in initView, while user details come
 * from the shared user and userLogo values and are reloaded in onResume. Every clickable view
 * registers this activity as its listener, and onLazyClick picks the action by view id. The about
 * and contact pages first fetch a URL from the server before opening a web view, and deletion asks
 * for confirmation through ZxAppDialog.
 */
package com.renvaria.leap.user

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.renvaria.leap.R
import com.renvaria.leap.article.ArticleListActivity
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.base.BaseWebViewActivity
import com.renvaria.leap.expand.user
import com.renvaria.leap.expand.userLogo
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.user.model.UserPrivacy
import com.renvaria.leap.utils.AppManager
import com.renvaria.leap.utils.SPUtils
import com.renvaria.leap.utils.statusBar.StatusBarUtil
import com.renvaria.leap.view.ZxAppDialog
import kotlinx.android.synthetic.main.act_setting.*

class SettingActivity : BaseActivity() {

    // Check-in day count taken from the intent extra, 0 when the extra is absent; getData shows
    // it.
    var activity_days_total = 0
    var text_assessment_total = 0

    override fun getLayoutId(): Int {
        return R.layout.act_setting
    }

    override fun getData() {
        // Shows the current field values, so initView must read the extras first or both labels
        // show 0.
        tv_days_total.text = "已打卡" + activity_days_total + " 天"
        tv_assessment_total.text = "已完成" + text_assessment_total + " 篇"
    }

    override fun onResume() {
        super.onResume()
        // Reloads user details every time the screen returns to the foreground, not only when it
        // is created.
        initData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The cast requires the header's parent to be a FrameLayout.
        val layoutParams = fl_bg_setting_head.getLayoutParams() as FrameLayout.LayoutParams
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
        // Adds the status bar height to the header's fixed height, e.g. 150 px plus a 63 px bar
        // gives 213 px.
        layoutParams.height = layoutParams.height + statusBarHeight
        fl_bg_setting_head.setLayoutParams(layoutParams)

        activity_days_total = intent.getIntExtra("activity_days_total", 0)
        text_assessment_total = intent.getIntExtra("text_assessment_total", 0)
    }

    override fun initListeners() {
        super.initListeners()
        // Each view routes its clicks to this activity, and onLazyClick chooses the action by id.
        header_btn_left.setOnClickListener(this)
        //修改资料
        tv_profile.setOnClickListener(this)
        //关于我们
        rl_about.setOnClickListener(this)
        //联系我们
        rl_lxwm.setOnClickListener(this)
        //我的文章
        ll_Article.setOnClickListener(this)
        //注销账号
        rl_zxzh.setOnClickListener(this)
    }

    fun initData() {
        iv_avatar.setImageResource(userLogo)

        //设置班级显示
        val mgradearray: Array<String> = resources.getStringArray(R.array.ClassGrade)
        tv_username.setText(user.nickname)
        val en_grade_cn = user.en_grade_cn
        // en_grade_cn is 1-based, so 3 selects mgradearray[2], and 0 or a negative value clears
        // the label; it must not exceed the array length.
        if (en_grade_cn > 0) {
            tv_level.setText(mgradearray.get(en_grade_cn - 1))
        } else {
            tv_level.setText("")
        }

    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when (v.id) {
            R.id.header_btn_left -> {
                finish()
            }
            //修改资料
            R.id.tv_profile -> {
                startActivity(MyProfileActivity().javaClass)
            }
            //关于我们
            R.id.rl_about -> {
                getAbout()
            }
            //联系我们
            R.id.rl_lxwm -> {
                getContacts()
            }
            //我的文章
            R.id.ll_Article -> {
                startActivity(ArticleListActivity().javaClass)
            }
            //注销账号
            R.id.rl_zxzh -> {
                zuxiao()
            }
        }
    }

    /**
     * 注销账号
     */
    private fun zuxiao() {
        val dialog = ZxAppDialog()
        dialog.forcedUpdate(false)
        dialog.setContent("注销后将失去所有的数据与内容！")
        dialog.setOnOptionClickListener(object : ZxAppDialog.OnOptionClickListener {
            // onAgree only closes the dialog and keeps the account; the deletion happens in
            // onQuit.
            override fun onAgree() {
                dialog.dismiss()
            }

            override fun onQuit() {
                // Sends DELETE to the user endpoint; local data is wiped only on success, so a
                // failed request leaves the dialog open and storage untouched.
                HttpRes.requestDelet(ApirRequest.user, null, object : CustomCallBack<String>() {
                    override fun onSuccess(t: String) {
                        dialog.dismiss()
                        // Clears SPUtils storage, then exits the app through AppManager.
                        SPUtils.getInstance().clear()
                        AppManager.getAppManager().AppExit(this@SettingActivity, false);
                    }
                })
            }
        })
        dialog.show(supportFragmentManager)
    }

    /**
     * 关于我们
     */
    fun getAbout() {
        // Fetches a UserPrivacy and opens its url in a web view titled 关于我们; nothing opens until
        // the request succeeds.
        HttpRes.requestGet(
            ApirRequest.about,
            null,
            object : CustomCallBack<UserPrivacy>() {
                override fun onSuccess(userPrivacy: UserPrivacy) {
                    //关于我们
                    BaseWebViewActivity.startIntent(
                        this@SettingActivity,
                        "关于我们",
                        userPrivacy.url
                    )
                }
            })
    }

    /**
     * 联系我们
     */
    fun getContacts() {
        // Same flow as getAbout, but against the contacts endpoint and with the 联系我们 title.
        HttpRes.requestGet(
            ApirRequest.contacts,
            null,
            object : CustomCallBack<UserPrivacy>() {
                override fun onSuccess(userPrivacy: UserPrivacy) {
                    BaseWebViewActivity.startIntent(
                        this@SettingActivity,
                        "联系我们",
                        userPrivacy.url
                    )
                }
            })
    }

}
