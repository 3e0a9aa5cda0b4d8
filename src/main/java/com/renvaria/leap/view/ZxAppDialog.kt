/*
 * A confirmation dialog fragment that shows caller-supplied text with two choices and passes each
 * tap to a registered listener. Callers set the content, the forced flag and the listener before
 * calling show. onViewCreated reads those values and binds the views, initData sets the labels,
 * and onStart sizes the window. When forced, the dialog cannot be cancelled and the tv_quit option
 * is hidden.
 */
package com.renvaria.leap.view

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.renvaria.leap.R
import com.renvaria.leap.utils.ScreenUtil
import com.renvaria.leap.utils.UnitUtil

class ZxAppDialog : DialogFragment(), View.OnClickListener {
    private val TAG = "UpdateAppDialog"

    interface OnOptionClickListener {
        fun onAgree()
        fun onQuit()
    }

    /**
     * Defaults to true, and forcedUpdate(true) sets it false. It is read only in onViewCreated, so
     * it must be set before the view is built.
     */
    private var isCancel = true
    private var content = ""
    fun setContent(contentext: String) {
        content = contentext
    }

    /**
     * 强制更新
     */
    fun forcedUpdate(isforce: Boolean) {
        // Inverted so that forcing the dialog makes it not cancelable.
        isCancel = !isforce
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across activity recreation, so the content and listener stay.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the layout root's size is not applied, and onStart sets
        // the window size instead.
        val view = inflater.inflate(R.layout.dialog_zhuxiao, null)
        super.onCreateView(inflater, container, savedInstanceState)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mTvContent = view.findViewById(R.id.tv_content)
        mBtnAgree = view.findViewById(R.id.btn_agree)
        mTvQuit = view.findViewById(R.id.tv_quit)

        mBtnAgree?.setOnClickListener(this)
        mTvQuit?.setOnClickListener(this)

        //设置内容点击事件
        mTvContent?.setOnClickListener(this)

        // 是否允许点击外部
        isCancelable = isCancel
        // Visibility of tv_quit follows cancelability, so a forced dialog leaves only btn_agree to
        // tap.
        if (isCancelable) {
            mTvQuit?.visibility = View.VISIBLE
        } else {
            mTvQuit?.visibility = View.GONE
        }

        mTvContent?.text = content

        //进行数据初始化
        initData()
    }

    /**
     * 内容
     */
    private var mTvContent: TextView? = null

    /**
     * 取消按钮（我再想想）
     */
    private var mBtnAgree: Button? = null

    /**
     * 确认注销
     */
    private var mTvQuit: TextView? = null

    /**
     * Runs after the views are found in onViewCreated, when the fragment is attached and
     * requireContext can return.
     */
    private fun initData() {
        //设置内容的滚动
        mTvContent?.movementMethod = LinkMovementMethod.getInstance()
        //设置链接点击时的高亮颜色
        mTvContent?.setHighlightColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        mTvQuit?.text = "确认注销"
        mBtnAgree?.text = "我再想想"

    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // A tap whose id matches neither branch does nothing, and no tap does anything while the
        // listener is null.
        when (v?.id) {
            // 我再想想
            R.id.btn_agree -> {
                onOptionClickListener?.onAgree()
            }
            // 确认注销
            R.id.tv_quit -> {
                onOptionClickListener?.onQuit()
            }
        }
    }

    private var onOptionClickListener: OnOptionClickListener? = null

    fun setOnOptionClickListener(onOptionClickListener: OnOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener
    }

    /**
     * 重新设置DialogFragment大小
     */
    override fun onStart() {
        super.onStart()
        // The double-bang operators throw if onStart runs without a dialog or window.
        val window: Window = dialog!!.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        val params = window.attributes
        params.gravity = Gravity.CENTER
        // 宽度为屏幕宽度减去左右各40dp
        params.width = ScreenUtil.getScreenWith(context) - UnitUtil.dip2px(context, 40f) * 2
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    fun show(fragmentManager: FragmentManager) {
        // 避免重复显示
        if (this.isAdded) return
        if (this.isVisible) return
        super.show(fragmentManager, TAG)
    }
}
