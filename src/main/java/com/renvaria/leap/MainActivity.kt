/*
 * Drives the home screen. It builds three horizontal lists: the fixed daily-practice levels, two
 * fixed AI-talk entries, and a paged book list fetched from the server. On each resume it
 * refreshes server statistics and reloads the first book page, and it routes taps to the login,
 * settings, article, book, camera and AI-room screens. getData must run before onResume, because
 * initData creates the lists and adapters that onResume and the request callbacks use. The book
 * list pages with a cursor, starting_after_id, which onResume resets and each non-empty response
 * advances, while totals from count_stats are kept in fields and handed to the settings screen.
 */
package com.renvaria.leap

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewAdapter
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewSingleTypeProcessor
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewViewHolder
import com.arjinmc.expandrecyclerview.style.RecyclerViewStyleHelper
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.hjq.toast.ToastUtils
import com.lihang.ShadowLayout
import com.renvaria.leap.article.ArticleCameraCropActivity
import com.renvaria.leap.article.ArticleHandWriteActivity
import com.renvaria.leap.article.ArticleListActivity
import com.renvaria.leap.article.model.PractiseDaily
import com.renvaria.leap.article.model.TextCountStats
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.event.EventBusEvent
import com.renvaria.leap.event.EventCode
import com.renvaria.leap.expand.agreePrivacy
import com.renvaria.leap.expand.glidImage
import com.renvaria.leap.expand.hasOpenUpdate
import com.renvaria.leap.expand.isLogin
import com.renvaria.leap.expand.OpenUpdate
import com.renvaria.leap.expand.user
import com.renvaria.leap.expand.userLogo
import com.renvaria.leap.login.LoginOtherPhoneActivity
import com.renvaria.leap.manager.RuntimeRationale
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.net.requestData.AiAsk
import com.renvaria.leap.net.requestData.AiBotAsk
import com.renvaria.leap.net.requestData.Command
import com.renvaria.leap.reading.BookIntroActivity
import com.renvaria.leap.reading.BookListActivity
import com.renvaria.leap.reading.model.ReadBook
import com.renvaria.leap.talk.AITalkRoomActivity
import com.renvaria.leap.talk.model.AITalk
import com.renvaria.leap.talk.model.AITalkRecord
import com.renvaria.leap.user.SettingActivity
import com.renvaria.leap.user.model.Update
import com.renvaria.leap.utils.GsonUtils
import com.renvaria.leap.utils.SystemInfoUtils
import com.renvaria.leap.utils.UnitUtil
import com.renvaria.leap.view.GradientButton
import com.renvaria.leap.view.UpdateAppDialog
import com.renvaria.leap.view.UpdateAppDialog.OnOptionClickListener
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.download.DownloadTask
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhouyou.http.utils.HttpLog
import kotlinx.android.synthetic.main.act_main.*
import java.io.File
import java.util.UUID

/**
 * 主页
 */
class MainActivity : BaseActivity() {
    /**
     * Request code for the image picker started from the camera button; onActivityResult only acts
     * on results that carry this code together with RESULT_OK.
     */
    private val REQUEST_CAMERA_CODE : Int =290
    /**
     * Storage and camera permissions, asked for in one request before the picker opens; the picker
     * only starts from the granted callback.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * Filled by count_stats and passed to the settings screen by goLogin; it stays 0 until a stats
     * request succeeds.
     */
    var activity_days_total: Int = 0

    override fun getLayoutId() = R.layout.act_main
    override fun getRegisterEventBus() = true
    /**
     * The update check runs only while the stored flag is unset, and the flag is written true
     * right after setUpdate whether or not a dialog was actually shown.
     */
    override fun getData() {
        initData()
        //仅在未提示过时检查更新
        if (!OpenUpdate()) {
            setUpdate()
            hasOpenUpdate(true)
        }
    }

    /**
     * Both plain lists snap item by item. The reading list is a wrapper whose inner content view
     * holds the adapter, so layout and spacing go on getContentView, and its refresh is switched
     * off so only load-more adds pages.
     */
    override fun initView(savedInstanceState: Bundle?) {
        iv_avatar.setImageResource(userLogo)
        RecyclerViewStyleHelper.toLinearSnap(rv_practise_daily, RecyclerView.HORIZONTAL)
        RecyclerViewStyleHelper.toLinearSnap(rv_ai_talk, RecyclerView.HORIZONTAL)
        rv_ai_talk.addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(this)
                .margin(UnitUtil.dip2px(this, 8f)).create()
        )
        rv_reading.setRefreshEnable(false);
        RecyclerViewStyleHelper.toLinearLayout(rv_reading.getContentView(), RecyclerView.HORIZONTAL)
        rv_reading.getContentView().addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(this)
                .margin(UnitUtil.dip2px(this, 8f)).create()
        )
    }

    /**
     * Shows the update dialog only when the JSON kept in agreePrivacy parses into an Update with a
     * non-null app_version. Empty text or a parse exception yields null, and then nothing is
     * shown.
     */
    private fun setUpdate() {
        //发现新版本~更新
        val updateAppDialog = UpdateAppDialog()
        //解析版本信息
        val update: Update? = if (TextUtils.isEmpty(agreePrivacy)) {
            null
        } else {
            try {
                GsonUtils.gson.fromJson(agreePrivacy, Update::class.java)
            } catch (e: Exception) {
                Log.e("GsonUtils", e.message ?: "Gson解析异常")
                null
            }
        }
        val appVersion = update?.app_version
        if (appVersion != null) {
            val version = appVersion.version
            // This is a plain string inequality, so any different version string, lower or higher
            // than "1.0.4", opens the dialog.
            if ("1.0.4" != version) {//版本号不相同
                updateAppDialog.setContent(appVersion.changes)
                //强制更新
                updateAppDialog.forcedUpdate(appVersion.forced_update)
                updateAppDialog.setOnOptionClickListener(object : OnOptionClickListener {
                    // Any download in progress is cancelled before a new one starts. The page
                    // finishes only when the returned task reports DOWNLOADING; otherwise the
                    // dialog stays open.
                    override fun onAgree() {
                        Beta.cancelDownload()
                        val downloadTask = Beta.startDownload()
                        //正在下载时提示并结束当前页面
                        if (downloadTask != null && downloadTask.status == DownloadTask.DOWNLOADING) {
                            ToastUtils.show("正在下载更新，请稍后...")
                            finish()
                        }
                    }

                    override fun onQuit() {
                        updateAppDialog.dismiss()
                    }
                })
                updateAppDialog.show(supportFragmentManager)
            }
        }
    }

    /**
     * Every view here uses this activity as its click listener, so all taps end up in onLazyClick.
     */
    override fun initListeners() {
        super.initListeners()
        iv_avatar?.setOnClickListener(this)
        tv_article_done_tips?.setOnClickListener(this)
        tv_login?.setOnClickListener(this)
        tv_article_count?.setOnClickListener(this)
        tv_article_count_t?.setOnClickListener(this)
        tv_practise_daily_history?.setOnClickListener(this)

        tv_reading_more?.setOnClickListener(this)
        btn_hand_write?.setOnClickListener(this)//手写
        btn_camera?.setOnClickListener(this)//拍照

        btn_practise_daily_start?.setOnClickListener(this)
    }

    //data
    private lateinit var mAITalkAdapter: RecyclerViewAdapter<AITalk>
    private lateinit var mPractiseDailyAdatper: RecyclerViewAdapter<PractiseDaily>
    private lateinit var mReadingAdapter: RecyclerViewAdapter<ReadBook>
    private lateinit var mAITalkList: MutableList<AITalk>
    private lateinit var mReadingList: MutableList<ReadBook>
    private lateinit var mPractiseDailyList: ArrayList<PractiseDaily>
    /**
     * Paging cursor for recommendations. An empty value requests the first page, and after each
     * non-empty page it holds the uid of the last book loaded.
     */
    var starting_after_id: String = ""
    /**
     * Runs on every return to this screen. mReadingList is lateinit, so initData (called from
     * getData) must have run first, or this access throws.
     */
    override fun onResume() {
        super.onResume()
        val classGrades = resources.getStringArray(R.array.ClassGrade)
        val enGradeCn = user.en_grade_cn
        // en_grade_cn is 1-based into the ClassGrade array, so 3 reads classGrades[2]. Zero or
        // below shows an empty label. The array must hold at least en_grade_cn entries.
        if (enGradeCn > 0) {
            // With en_grade_cn 1, the label is classGrades[0].
            tv_login.setText(classGrades[enGradeCn - 1])
        } else {
            tv_login.setText("")//初始化
        }
        if (SystemInfoUtils.isInternetAvailable(this)) {//网络条件判断
            //统计数据
            count_stats()
            //数据源搞成变量
            mReadingList.clear()
            starting_after_id=""
            // Load-more is switched back on because an earlier empty page may have turned it off.
            rv_reading.setLoadMoreEnable(true)
            //拉取随机10个
            recommendations()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Set by count_stats and passed to the settings screen by goLogin.
     */
    var text_assessment_total = 0
    /**
     * Creates the three backing lists, then the adapters. Each adapter is built around its list
     * object, so the lists must exist before the init calls below, and later additions go into
     * these same lists.
     */
    fun initData() {
        mPractiseDailyList = ArrayList<PractiseDaily>()
        mAITalkList = ArrayList<AITalk>()
        mReadingList = ArrayList<ReadBook>()
        //AI学习挑战
        mAITalkList.add(
            AITalk(
                0,
                "学习交互",
                "随时随地开放性",
                "人机对话训练&练习",
                R.drawable.im_ai_talk_emotion_ux,
                "一键开启"
            )
        )
        //AI情绪辅导
        mAITalkList.add(
            AITalk(
                1,
                "情绪辅导 ",
                "学业 交际困惑",
                "我们给你积极的陪伴和回复",
                R.drawable.im_ai_talk_emotion_help,
                "点击体验"
            )
        )
        //每日一练
        mPractiseDailyList.add(
            PractiseDaily("Level 1", "日常英语", "欧标A2+水平", "")
        )
        mPractiseDailyList.add(
            PractiseDaily("Level 2", "生存英语", "欧标A2+水平", "")
        )
        mPractiseDailyList.add(
            PractiseDaily("Level 3", "高级英语", "欧标A2+水平", "")
        )
        //初始化适配器
        initPractiseDaily()
        initAITalk()
        initReading();
    }

    fun initPractiseDaily(){
        val singleTypeProcessor = object : RecyclerViewSingleTypeProcessor<PractiseDaily>() {
            override fun onBindViewHolder(
                holder: RecyclerViewViewHolder?,
                position: Int,
                practiseDaily: PractiseDaily
            ) {
                val itemRoot = holder?.getView<ShadowLayout>(R.id.item_root)
                val item_tip = holder?.getView<TextView>(R.id.item_tv_tips)
                val item_bg = holder?.getView<ImageView>(R.id.iv_bg)
                val item_level = holder?.getView<TextView>(R.id.item_tv_level)
                val item_title = holder?.getView<TextView>(R.id.item_tv_title)
                //背景
                if (position % 2 == 1) {
                    item_bg?.setImageResource(R.drawable.im_practise_daily_pink);
                } else {
                    item_bg?.setImageResource(R.drawable.im_practise_daily_green);
                }
                item_level?.setText(practiseDaily.levelString)
                item_title?.setText(practiseDaily.title)
                item_tip?.setText(practiseDaily.intro)
            }
        }
        // Binds the fixed three-level list, and nothing on the screen adds to it later.
        mPractiseDailyAdatper =
            RecyclerViewAdapter(this, mPractiseDailyList, R.layout.item_main_practise_daily, singleTypeProcessor)
        rv_practise_daily.setAdapter(mPractiseDailyAdatper)
    }

    fun initAITalk(){
        val singleTypeProcessor = object : RecyclerViewSingleTypeProcessor<AITalk>() {
            override fun onBindViewHolder(
                holder: RecyclerViewViewHolder?,
                position: Int,
                aiTalk: AITalk
            ) {
                val item_cover = holder?.getView<ImageView>(R.id.item_iv_cover)
                val item_title = holder?.getView<TextView>(R.id.item_tv_title)
                val item_intro = holder?.getView<TextView>(R.id.item_tv_intro)
                val item_tip = holder?.getView<TextView>(R.id.item_tv_tips)
                val item_btn = holder?.getView<GradientButton>(R.id.item_btn_start)

                item_cover?.setImageResource(aiTalk.drawableResId)
                item_title?.setText(aiTalk.title)
                item_intro?.setText(aiTalk.intro)
                item_tip?.setText(aiTalk.tips)
                // Only the item titled "学习交互" gets the purple scheme. Every other item
                // gets the blue one.
                if ("学习交互" == aiTalk.title) {//交互
                    item_btn?.buttonEndColor = Color.parseColor("#D6D0FF")
                    item_btn?.buttonPressEndColor = Color.parseColor("#D6D0FF")
                    item_btn?.setTextColor(Color.parseColor("#8171FF"))
                } else {//情绪
                    item_btn?.buttonEndColor = Color.parseColor("#C6D2FF")
                    item_btn?.buttonPressEndColor = Color.parseColor("#C6D2FF")
                    item_btn?.setTextColor(Color.parseColor("#718CFF"))
                }
                item_btn?.setText(aiTalk.buttonText)
                // The button and the whole card both open a room through aiAsk, with id 0 for the
                // learning entry and 1 for the emotion entry set in initData.
                item_btn?.setOnClickListener {
                    //进入房间
                    aiAsk(aiTalk.id)
                }
                holder?.itemView?.setOnClickListener {
                    //进入房间
                    aiAsk(aiTalk.id)
                }
            }
        }
        mAITalkAdapter =
            RecyclerViewAdapter(this, mAITalkList, R.layout.item_main_aitalk, singleTypeProcessor)
        rv_ai_talk.setAdapter(mAITalkAdapter)
    }
    fun initReading(){
        val singleTypeProcessor = object : RecyclerViewSingleTypeProcessor<ReadBook>() {
            override fun onBindViewHolder(
                holder: RecyclerViewViewHolder?,
                position: Int,
                book: ReadBook
            ) {
                val item_cover = holder?.getView<ImageView>(R.id.item_iv_cover)
                val item_title = holder?.getView<TextView>(R.id.item_tv_title)
                val item_writer = holder?.getView<TextView>(R.id.item_tv_writer)

                // The cover is loaded from the book's URL through the glidImage extension.
                item_cover?.glidImage(book.cover_url)
                item_title?.setText(book.title_zh)
                item_writer?.setText(book.author_zh)
                // Only the book's uid is passed on, so the intro screen gets everything else from
                // that key.
                holder?.itemView?.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("uid", book.uid)
                    startActivity(BookIntroActivity().javaClass, bundle)
                }
            }
        }
        mReadingAdapter =
            RecyclerViewAdapter(this, mReadingList, R.layout.item_main_reading, singleTypeProcessor)
        rv_reading.getContentView().setAdapter(mReadingAdapter)

        // Each load-more fetches the next page with the current cursor. Nothing is requested while
        // offline, and the wrapper's loading state is left as it is.
        rv_reading.setOnLoadMoreListener {
            //加载更多
            if (SystemInfoUtils.isInternetAvailable(this)) {
                recommendations()
            }
        }
    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when (v.id) {
            // The grade label and the avatar both lead to goLogin.
            R.id.tv_login, R.id.iv_avatar -> {
                goLogin()
            }
            R.id.btn_hand_write -> {
                startActivity(ArticleHandWriteActivity().javaClass)
            }
            R.id.btn_camera -> {
                //请求权限
                AndPermission.with(this)
                    .runtime()
                    .permission(permissions)
                    .rationale(RuntimeRationale())
                    .onGranted(
                        Action {
                            // The picker allows one image, with camera capture saved through the
                            // named FileProvider authority. Its result returns under
                            // REQUEST_CAMERA_CODE, which onActivityResult handles.
                            Matisse.from(this)
                                //选择图片
                                .choose(MimeType.ofImage())
                                .countable(false)
                                .capture(true)//开启相机
                                .captureStrategy(CaptureStrategy(true, "com.renvaria.leap.FileProvider", "leap"))
                                //最多选择一张照片
                                .maxSelectable(1)
                                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.85f)
                                .imageEngine(GlideEngine())
                                .showSingleMediaType(true)//单独选择媒体格式
                                .originalEnable(true)
                                .theme(R.style.Matisse_Dracula)
                                .maxOriginalSize(10)
                                //自动隐藏工具栏
                                .autoHideToolbarOnSingleTap(true)
                                //顶部图片切换
                                .showPreview(false)
                                .forResult(REQUEST_CAMERA_CODE)
                        })
                    .onDenied(
                        Action {
                            // 用户否定了请求后您需要做的一些事。
                            if (AndPermission.hasAlwaysDeniedPermission(
                                    this@MainActivity, it
                                )
                            ) {
                                // The settings dialog appears only when a permission was
                                // permanently denied; an ordinary refusal does nothing.
                                showSettingDialog(this@MainActivity, it, false)
                            }
                        })
                    .start()
            }
            R.id.tv_article_count, R.id.tv_article_done_tips, R.id.tv_article_count_t -> {
                goArticleList()
            }
            R.id.tv_reading_more -> {//阅读
                goBookList()
            }
        }
    }

    /**
     * Logged-in users go to settings with the two totals from the last successful count_stats,
     * which are 0 if none has succeeded yet. Others go to login with the task cleared and this
     * activity finished, so back cannot return here.
     */
    fun goLogin() {
        if (isLogin()){
            //携带数据
            val bundle = Bundle()
            bundle.putInt("activity_days_total", activity_days_total)
            bundle.putInt("text_assessment_total", text_assessment_total)
            startActivity(SettingActivity().javaClass, bundle)
        }else{
            //登录页面
            val intent = Intent(this, LoginOtherPhoneActivity().javaClass)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    fun goArticleList() {
        startActivity(ArticleListActivity().javaClass)
    }
    fun goBookList(){
        startActivity(BookListActivity().javaClass)
    }


    /**
     * 修改每日练习时间
     */
    private fun updatePractiseDailyTime(times: Int) {
        val dailyString = getString(R.string.main_practise_daily_times)
        // The string resource is expected to hold a format slot for the count.
        val format = String.format(dailyString, times)
        val timeText = SpannableString(format)
        //找索引
        val index = format.indexOf(times.toString())
        // The 1.5x span runs from the number to the character before the last. For example, with
        // the number at index 5 of a 20-character text, it covers indices 5 to 18, and the final
        // character keeps its normal size.
        timeText.setSpan(
            RelativeSizeSpan(1.5f),
            index,
            format.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        tv_practise_daily_times.setText(timeText)
    }

    private fun count_stats() {
        // Sends a GET with no parameters. Only the success path updates the screen and the totals
        // that goLogin passes on.
        HttpRes.requestGet(ApirRequest.count_stats, null, object : CustomCallBack<TextCountStats>() {
            override fun onSuccess(textCountStats: TextCountStats) {
                text_assessment_total = textCountStats.text_assessment_total
                tv_article_count.setText(text_assessment_total.toString())
                // The daily exercise count is not stored in a field. It only goes into the styled
                // label.
                updatePractiseDailyTime(textCountStats.daily_exercise_total)
                activity_days_total = textCountStats.activity_days_total
            }
        })
    }

    private fun recommendations() {
        // Every request asks for 10 books, and it sends starting_after_id only when the cursor is
        // set, so the first page goes without it.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["limit"] = "10"
        if (!starting_after_id.isNullOrBlank()) {
            params["starting_after_id"] = starting_after_id
        }
        HttpRes.requestGet(ApirRequest.recommendations, params, object : CustomCallBack<List<ReadBook>>() {
            override fun onSuccess(mReadingLists: List<ReadBook>) {
                // Ends the wrapper's loading state for every successful response, empty or not.
                rv_reading.onRefreshComplete()
                if (mReadingLists.isEmpty()) {
                    // An empty page means there is nothing more to load, so paging stops until
                    // onResume turns it back on.
                    rv_reading.setLoadMoreEnable(false)
                } else {
                    mReadingList.addAll(mReadingLists)
                    mReadingAdapter.notifyDataChanged(mReadingList)
                    // The cursor takes the uid of the last book in the whole list, which is also
                    // the last book of the page just added.
                    starting_after_id=mReadingList.last().uid
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The first picked image goes on to the crop screen.
        if (requestCode == REQUEST_CAMERA_CODE && resultCode == RESULT_OK) {
            // Only the first returned path is used. A null or empty result opens nothing.
            Matisse.obtainPathResult(data)?.firstOrNull()?.let {
                startActivity(ArticleCameraCropActivity().javaClass, Bundle().apply { putString("imgPath", it) })
            }
        }
    }

    /**
     * 图片裁剪
     */
    private fun startCrop(data: Intent?) {
        val path = Matisse.obtainPathResult(data)
        if (path != null && path.isNotEmpty()) {
            //存储地址
            val imagePath: String? = path[0]
            HttpLog.d("照片地址：" + imagePath)
            //裁剪图片
            val fileDir = File(imagePath)
            //新图片存储路径
            var newFilePath: String? = if (imagePath == null) {
                null
            } else {
                //用斜杠“/”来截取路径
                imagePath.substring(0, imagePath.lastIndexOf("/") + 1)
            }
            //crop_名字
            val fileNewName = File(newFilePath, "crop_" + fileDir.name)
            val crop =
                UCrop.of(Uri.fromFile(fileDir), Uri.fromFile(fileNewName))

            //设置参数
            val options = UCrop.Options()
            //支持手势缩放
            options.setAllowedGestures(
                UCropActivity.SCALE, UCropActivity.ROTATE,
                UCropActivity.ALL
            )
            options.setToolbarColor(ActivityCompat.getColor(this, R.color.white))
            options.setStatusBarColor(ActivityCompat.getColor(this, R.color.white))
            options.setFreeStyleCropEnabled(true)
            options.setHideBottomControls(true)
            //图片周围不显示格网
            options.setShowCropGrid(false)
            //可自由拖动选框
            options.setFreeStyleCropEnabled(true)
            crop.withOptions(options)
            // The cropped result goes back to this activity through the crop library's own result
            // request.
            crop.start(this)
        }
    }

    /**
     * Back needs two presses within 2000 ms to leave. Since firstClick starts at 0, the first
     * press only shows the toast. A press at t=10000 sets firstClick, and another at t=11500 (1500
     * ms later) calls onBackPressed. Other keys return false and are not consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - firstClick > 2000) {//如果两次按键时间间隔大于2秒，则不退出
                firstClick = System.currentTimeMillis();//更新firstTime
                ToastUtils.show("再按一次退出");
            } else {//两次按键小于2秒时，退出应用
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * Time of the last back press that showed the exit toast, in epoch milliseconds.
     */
    private var firstClick: Long = 0

    /**
     * Handles the token-expired event the same way as the logged-out branch of goLogin: the task
     * is cleared, login opens and this screen finishes.
     */
    override fun receiveEvent(event: EventBusEvent) {
        super.receiveEvent(event)
        if (event.code == EventCode.TOKEN_EXPIRED) {
            //跳转登录页
            val intent = Intent(this, LoginOtherPhoneActivity().javaClass)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    /**
     * A new session id is made on every tap, and the room opens only when the first reply comes
     * back. The room receives the type, the session id and the reply text.
     */
    private fun aiAsk(type: Int) {
        val session_id = UUID.randomUUID().toString()
        if (type == 0) {
            // Type 0 posts to faq_bot with language "en". Any other type posts to emotion_bot,
            // whose request has no language field.
            val aiBotAsk = AiBotAsk("en", Command(1001, ""), "", session_id)
            HttpRes.requestPost(ApirRequest.faq_bot, aiBotAsk, object : CustomCallBack<AITalkRecord>() {
                override fun onSuccess(aiTalkRecord: AITalkRecord) {
                    //AI 回答的话
                    val bundle = Bundle()
                    bundle.putInt("type", type)
                    bundle.putString("session_id", session_id)
                    bundle.putString("text", aiTalkRecord.answer_text)
                    startActivity(AITalkRoomActivity().javaClass, bundle)
                }
            })
        } else {//情绪辅导
            val emotionAk = AiAsk(Command(1001, ""), "", session_id)
            HttpRes.requestPost(ApirRequest.emotion_bot, emotionAk, object : CustomCallBack<AITalkRecord>() {
                override fun onSuccess(aiTalkRecord: AITalkRecord) {
                    //AI 回答的话
                    val bundle = Bundle()
                    bundle.putInt("type", type)
                    bundle.putString("session_id", session_id)
                    bundle.putString("text", aiTalkRecord.answer_text)
                    startActivity(AITalkRoomActivity().javaClass, bundle)
                }
            })
        }
    }
}
