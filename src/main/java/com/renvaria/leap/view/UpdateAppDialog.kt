/*
 * Shows an app update prompt built from the dialog_privacy layout. The body shows the text given
 * to setContent, and forcedUpdate(true) makes the dialog non-cancelable and hides the close text.
 * Call setContent, forcedUpdate and setOnOptionClickListener before the view is created, because
 * onViewCreated reads the stored values once. Each view creation also asks the Bugly Beta API to
 * check for an upgrade, and every dismissal reports true to hasOpenUpdate.
 */
package com.renvaria.leap.view

import android.content.DialogInterface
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
import com.renvaria.leap.expand.hasOpenUpdate
import com.renvaria.leap.utils.LogUtils
import com.renvaria.leap.utils.ScreenUtil
import com.renvaria.leap.utils.UnitUtil
import com.tencent.bugly.beta.Beta

class UpdateAppDialog : DialogFragment(), View.OnClickListener {

    private val TAG = "UpdateAppDialog"

    private var mTvContent: TextView? = null
    private var mBtnAgree: Button? = null
    private var mTvQuit: TextView? = null
    private var mOnOptionClickListener: OnOptionClickListener? = null

    /**
     * Read only in onViewCreated, so calling forcedUpdate after the view exists leaves the current
     * dialog unchanged.
     */
    private var isCancel = true
    /**
     * Stays empty unless setContent runs first, in which case tv_content shows no text.
     */
    private var content = ""

    fun setContent(contentext: String) {
        content = contentext
    }

    fun forcedUpdate(isforce: Boolean) {
        isCancel = !isforce
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across activity recreation, so the forced flag, content and listener stay.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses the privacy layout for its tv_content, btn_agree and tv_quit ids; initData
        // overwrites the button labels.
        val view = inflater.inflate(R.layout.dialog_privacy, null)
        super.onCreateView(inflater, container, savedInstanceState)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including after recreation of the retained fragment.
        Beta.checkUpgrade(false, true)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mTvContent = view.findViewById(R.id.tv_content)
        mBtnAgree = view.findViewById(R.id.btn_agree)
        mTvQuit = view.findViewById(R.id.tv_quit)
        if (mBtnAgree != null) {
            mBtnAgree!!.setOnClickListener(this)
        }
        if (mTvQuit != null) {
            mTvQuit!!.setOnClickListener(this)
        }
        if (mTvContent != null) {
            mTvContent!!.setOnClickListener(this)
        }
        // E.g. forcedUpdate(true) makes isCancel false, which blocks back and outside taps and
        // hides tv_quit, leaving only the agree button.
        isCancelable = isCancel
        if (isCancelable) {
            mTvQuit?.visibility = View.VISIBLE
        } else {
            mTvQuit?.visibility = View.GONE
        }

        mTvContent?.text = content

        initData()
    }

    // Runs on any dismissal, including back press when cancelable, not only after a button; the
    // super call removes the fragment, so a later show() adds it again.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogUtils.d("修改更新")
        hasOpenUpdate(true)
    }

    private fun initData() {
        mTvContent?.movementMethod = LinkMovementMethod.getInstance()
        mTvContent?.setHighlightColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        // Hard-coded labels replace whatever dialog_privacy gives the two buttons.
        mTvQuit?.text = "关闭"
        mBtnAgree?.text = "同意升级"
    }

    /**
     * Unlike PrivacyDialog, taps are not filtered, and neither branch dismisses the dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btn_agree -> {
                mOnOptionClickListener?.onAgree()
            }

            R.id.tv_quit -> {
                mOnOptionClickListener?.onQuit()
            }

        }

    }

    interface OnOptionClickListener {

        fun onAgree()

        fun onQuit()
    }

    fun setOnOptionClickListener(onOptionClickListener: OnOptionClickListener) {
        mOnOptionClickListener = onOptionClickListener
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        val params = window.attributes
        params.gravity = Gravity.CENTER
        //设置dialog的宽为屏宽 - 2 * 40 dp，高为自适应
        params.width =
            ScreenUtil
                .getScreenWith(context) - UnitUtil.dip2px(
                context,
                40f
            ) * 2
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    /**
     * 防止重复show
     */
    fun show(fragmentManager: FragmentManager) {
        if (isAdded) {
            return
        }
        if (isVisible) {
            return
        }
        // Uses the normal commit, so it must be called before the host saves its state; otherwise
        // it throws IllegalStateException.
        super.show(fragmentManager, TAG)
    }

}
