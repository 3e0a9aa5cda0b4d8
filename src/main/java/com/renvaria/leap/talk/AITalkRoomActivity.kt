/*
 * Hosts a chat screen where the user's questions and the assistant's replies are listed in one
 * RecyclerView. onCreate builds the list and adapter first, then wires listeners, then seeds the
 * list with the opening text passed in the intent. Sending text, from the keyboard action or the
 * send button, stores it in question, appends a record and calls aiAsk. aiAsk posts the question
 * with session_id to one of two endpoints chosen by type, and appends the reply on success.
 * mRecordList is the shared state: the send paths and callbacks append to it, and the adapter
 * reads it by position.
 */
package com.renvaria.leap.talk

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.arjinmc.expandrecyclerview.adapter.RecyclerViewAdapter
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewMultipleTypeProcessor
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewViewHolder
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.hjq.toast.ToastUtils
import com.renvaria.leap.R
import com.renvaria.leap.expand.OnLazyClickListener
import com.renvaria.leap.expand.getUserLogo
import com.renvaria.leap.manager.StatusBarManager
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.net.requestData.AiAsk
import com.renvaria.leap.net.requestData.AiBotAsk
import com.renvaria.leap.talk.model.AITalkRecord
import com.renvaria.leap.utils.SystemInfoUtils
import com.renvaria.leap.utils.UIHandler
import com.renvaria.leap.utils.UnitUtil
import com.renvaria.leap.utils.statusBar.StatusBarUtil
import kotlinx.android.synthetic.main.act_ai_talk_room.*

/**
 * @Description: AI对话房间
 */
class AITalkRoomActivity : AppCompatActivity(), OnLazyClickListener {
    // Read from the intent extra "type" with default 0; 0 selects the faq_bot endpoint, the bot
    // avatar and the first title, and any other value selects the emotion_bot branch.
    var type = 0
    private var session_id: String = ""

    // Holds the last sent text, so the btn_reflue retry re-sends it; before any send it is empty.
    private var question: String = ""

    // Both lists are lateinit and are created in initView, so initView must run before initData or
    // any send.
    private lateinit var mRecordList: ArrayList<AITalkRecord>
    private lateinit var mRecordAdapter: RecyclerViewAdapter<AITalkRecord>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_ai_talk_room)

        //透明化修改
        StatusBarUtil.setRootViewFitsSystemWindows(this, true)
        StatusBarManager.setTransparent(this)
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000)
        }

        // Keep this order: initData appends to mRecordList and refreshes mRecordAdapter, which
        // only exist after initView.
        initView()
        initListeners()
        initData()
    }

    fun initView() {
        val manager = LinearLayoutManager(this).apply {
            // Fills the list from the bottom, so a short conversation sits next to the input like
            // a chat.
            stackFromEnd = true
        }
        rv_talk.layoutManager = manager

        rv_talk.addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(this)
                .margin(UnitUtil.dip2px(this, 8f)).create()
        )

        mRecordList = ArrayList<AITalkRecord>()
        initRecord()
    }

    fun initListeners() {
        tv_send.setOnClickListener(this)
        btn_reflue.setOnClickListener(this)
        header_btn_left.setOnClickListener(this)

        // Handles both the IME done and send actions the same way as the tv_send button; returning
        // false for other actions or blank text leaves them to default handling.
        et_comment.setOnEditorActionListener { _, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                (actionId == EditorInfo.IME_ACTION_SEND)
            ) {
                val content = et_comment.text.toString()
                if (content.isNullOrBlank()) {
                    ToastUtils.show("请输入内容")
                    return@setOnEditorActionListener false
                }
                question = content
                mRecordList.add(AITalkRecord(question))
                mRecordAdapter.notifyDataChanged(mRecordList)
                // The scroll is posted 200 ms later, after the adapter refresh, so the new last
                // row (index size - 1) is on screen.
                UIHandler.get().postDelayed({
                    rv_talk.scrollToPosition(mRecordList.size - 1)
                }, 200)
                et_comment.setText(null)
                aiAsk()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.header_btn_left -> finish()

            // Retries with the stored question without appending a new user record.
            R.id.btn_reflue -> aiAsk()

            R.id.tv_send -> {
                val content = et_comment.text.toString()
                if (content.isNullOrBlank()) {
                    ToastUtils.show("请输入内容")
                    return
                }
                question = content
                mRecordList.add(AITalkRecord(content))
                mRecordAdapter.notifyDataChanged(mRecordList)
                UIHandler.get().postDelayed({
                    rv_talk.scrollToPosition(mRecordList.size - 1)
                }, 200)
                et_comment.setText(null)
                aiAsk()
            }
        }
    }

    fun initData() {
        type = intent.getIntExtra("type", 0)
        // A missing session_id or text becomes an empty string, so an empty text still adds one
        // empty reply row.
        session_id = intent.getStringExtra("session_id") ?: ""
        val text = intent.getStringExtra("text") ?: ""

        // Records built with an explicit 0 are assistant rows, and getItemViewType returns this
        // field.
        mRecordList.add(AITalkRecord(text, 0))
        mRecordAdapter.notifyDataChanged(mRecordList)

        UIHandler.get().postDelayed({
            rv_talk.scrollToPosition(mRecordList.size - 1)
        }, 200)

        if (type == 0) {
            header_tv_title.text = "学习交互"
        } else {
            header_tv_title.text = "情绪辅导"
        }
    }

    /**
     * Ai对话接口
     */
    private fun aiAsk() {
        // Offline hides the input bar and list and shows null_view; the online branch restores
        // them, so a later successful retry brings the chat back.
        if (SystemInfoUtils.isInternetAvailable(this)) {
            rl_input.visibility = View.VISIBLE
            rv_talk.visibility = View.VISIBLE
            null_view.visibility = View.GONE
            if (type == 0) {
                // The faq_bot request also sends the fixed language "en" ahead of the question and
                // session.
                val params = AiBotAsk("en", null, question, session_id)
                HttpRes.requestPost(
                    ApirRequest.faq_bot,
                    params,
                    object : CustomCallBack<AITalkRecord>() {
                        override fun onSuccess(aiTalkRecord: AITalkRecord) {
                            // Clears the input a second time, which also drops anything typed
                            // while the request was in flight.
                            et_comment.setText(null)
                            // Only answer_text is copied from the response, and it is re-wrapped
                            // as an assistant record with type 0.
                            mRecordList.add(AITalkRecord(aiTalkRecord.answer_text, 0))
                            mRecordAdapter.notifyDataChanged(mRecordList)
                            UIHandler.get().postDelayed({
                                rv_talk.scrollToPosition(mRecordList.size - 1)
                            }, 200)
                        }
                    }
                )
            } else {
                val params = AiAsk(null, question, session_id)
                HttpRes.requestPost(
                    ApirRequest.emotion_bot,
                    params,
                    object : CustomCallBack<AITalkRecord>() {
                        override fun onSuccess(aiTalkRecord: AITalkRecord) {
                            et_comment.setText(null)
                            mRecordList.add(AITalkRecord(aiTalkRecord.answer_text, 0))
                            mRecordAdapter.notifyDataChanged(mRecordList)
                            UIHandler.get().postDelayed({
                                rv_talk.scrollToPosition(mRecordList.size - 1)
                            }, 200)
                        }
                    }
                )
            }
        } else {
            rl_input.visibility = View.GONE
            rv_talk.visibility = View.GONE
            null_view.visibility = View.VISIBLE
        }
    }

    private fun initRecord() {
        // Two row layouts are given, left first and right second, and the processor below picks
        // between them through getItemViewType.
        mRecordAdapter = RecyclerViewAdapter(
            this, mRecordList,
            intArrayOf(R.layout.item_ai_talk_record_left, R.layout.item_ai_talk_record_right),
            object : RecyclerViewMultipleTypeProcessor<AITalkRecord>() {
                override fun onBindViewHolder(
                    holder: RecyclerViewViewHolder?,
                    position: Int, aiTalkRecord: AITalkRecord?
                ) {
                    val iv = holder?.getView<ImageView>(R.id.item_iv_avatar)
                    val tv = holder?.getView<TextView>(R.id.item_tv_content)
                    // View type 1 rows show the user's logo; every other type shows a bot avatar
                    // that depends on type.
                    if (getItemViewType(position) == 1) {
                        iv?.setImageResource(getUserLogo())
                    } else {
                        if (type == 0) {
                            iv?.setImageResource(R.drawable.ic_jqr_kf)
                        } else {
                            iv?.setImageResource(R.drawable.test_ai_avatar)
                        }
                    }
                    // Reads the text from mRecordList by position rather than from the passed
                    // item, so the list and the adapter must stay in step.
                    tv?.text = mRecordList[position].answer_text
                }

                override fun getItemViewType(position: Int): Int {
                    return mRecordList[position].type
                }
            }
        )
        rv_talk.adapter = mRecordAdapter
    }
}
