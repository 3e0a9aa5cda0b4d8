/*
 * Shows a privacy consent dialog that the user cannot cancel. Its body text turns three keyword
 * phrases into tappable links, and every user choice goes to an OnOptionClickListener set by the
 * caller. onViewCreated finds the views, wires their clicks to onClick and builds the linked text
 * through initData and createSpannableContent. onStart then sizes the window. Links, the agree
 * button and the quit text each map to one of the listener's five callbacks, and a choice does
 * nothing while no listener is set. show and showAllowingStateLoss add the fragment with a
 * state-loss-tolerant commit, after setting two private DialogFragment fields by reflection.
 */
package com.renvaria.leap.view

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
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
import com.renvaria.leap.utils.AppTools
import com.renvaria.leap.utils.LogUtils
import com.renvaria.leap.utils.ScreenUtil
import com.renvaria.leap.utils.UnitUtil

class PrivacyDialog : DialogFragment(), View.OnClickListener {

    private val TAG = "PrivacyDialog"

    /**
     * View references stay null until onViewCreated, and every use of them below checks for null
     * first.
     */
    private var mTvContent: TextView? = null
    private var mBtnAgree: Button? = null
    private var mTvQuit: TextView? = null
    /**
     * Plain field that only setOnOptionClickListener sets; it is not saved with the fragment, so a
     * fragment recreated by the system has no listener until the caller sets one again.
     */
    private var mOnOptionClickListener: OnOptionClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflating with no parent drops the root's layout_ attributes; the window size is set in
        // onStart instead.
        val view = inflater.inflate(R.layout.dialog_privacy, null)
        super.onCreateView(inflater, container, savedInstanceState)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment has no dialog, so this class must be shown as a dialog, not
        // embedded as a plain fragment.
        val dialog = dialog!!
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mTvContent = view.findViewById(R.id.tv_content)
        mBtnAgree = view.findViewById(R.id.btn_agree)
        mTvQuit = view.findViewById(R.id.tv_quit)
        if (mBtnAgree != null) {
            mBtnAgree!!.setOnClickListener(this)
        }
        if (mTvQuit != null) {
            mTvQuit!!.setOnClickListener(this)
        }
        // onClick has no branch for tv_content, so taps on its links are handled only by the
        // spans.
        if (mTvContent != null) {
            mTvContent!!.setOnClickListener(this)
        }
        // Back press and outside touches cannot close it, and no method in this class calls
        // dismiss, so closing after agree or quit is left to the listener.
        isCancelable = false
        initData()
    }

    private fun initData() {
        if (mTvContent != null) {
            mTvContent!!.text = createSpannableContent()
        }
        if (mTvContent != null) {
            // Without LinkMovementMethod the ClickableSpans would draw but never receive taps; the
            // transparent highlight hides the press colour it paints over a tapped link.
            mTvContent!!.setMovementMethod(LinkMovementMethod.getInstance())
        }
        if (mTvContent != null) {
            mTvContent!!.setHighlightColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        }
    }

    private fun createSpannableContent(): SpannableString {
        val sourceContent = getString(R.string.privacy_term_content)
        val keyWords1 = getString(R.string.login_term_register)
        val keyWords2 = getString(R.string.login_term_privacy)
        val keyWords3 = getString(R.string.login_term_children_privacy)
        val spannableString = SpannableString(sourceContent)
        // Each keyword must occur in sourceContent, because indexOf returns -1 when it is absent
        // and the span range would then start before the text. Only the first case-sensitive
        // occurrence is linked; e.g. a keyword of length 6 found at index 10 gets the span 10 to
        // 16, end excluded.
        val term1StartIndex: Int = sourceContent.indexOf(keyWords1, 0, ignoreCase = false)
        val term2StartIndex: Int = sourceContent.indexOf(keyWords2, 0, ignoreCase = false)
        val term3StartIndex: Int = sourceContent.indexOf(keyWords3, 0, ignoreCase = false)
        // requireActivity throws when detached; this runs only from onViewCreated, while the
        // fragment is attached.
        spannableString.setSpan(
            ThemeClickableSpan(requireActivity(), View.OnClickListener { jumpPrivacyTerm1() }),
            term1StartIndex,
            term1StartIndex + keyWords1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ThemeClickableSpan(requireActivity(), View.OnClickListener { jumpPrivacyTerm2() }),
            term2StartIndex,
            term2StartIndex + keyWords2.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ThemeClickableSpan(requireActivity(), View.OnClickListener { jumpPrivacyTerm3() }),
            term3StartIndex,
            term3StartIndex + keyWords3.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    private fun jumpPrivacyTerm1() {
        if (mOnOptionClickListener != null) {
            mOnOptionClickListener!!.jumpPrivacyTerm1()
        }
    }

    private fun jumpPrivacyTerm2() {
        if (mOnOptionClickListener != null) {
            mOnOptionClickListener!!.jumpPrivacyTerm2()
        }
    }

    private fun jumpPrivacyTerm3() {
        if (mOnOptionClickListener != null) {
            mOnOptionClickListener!!.jumpPrivacyTerm3()
        }
    }

    override fun onClick(v: View) {
        // A tap that AppTools.isInvalidClick flags for this view is dropped before logging or
        // dispatch.
        if (AppTools.isInvalidClick(v)) {
            return
        }
        LogUtils.d("点击进入")
        // Only the agree button and the quit text have branches; a tap on tv_content falls through
        // with no effect.
        when(v.id){

            R.id.btn_agree -> {
                if (mOnOptionClickListener != null) {
                    mOnOptionClickListener!!.onAgree()
                }
            }

            R.id.tv_quit -> {
                if (mOnOptionClickListener != null) {
                    mOnOptionClickListener!!.onQuit()
                }
            }

        }

    }

    interface OnOptionClickListener {

        fun jumpPrivacyTerm1()

        fun jumpPrivacyTerm2()

        fun jumpPrivacyTerm3()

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
        // Returns while the fragment is already added, so repeated calls keep a single instance
        // under TAG.
        if (isAdded) {
            return
        }
        if (isVisible) {
            return
        }
        showAllowingStateLoss(fragmentManager, TAG)
    }
    /**
     * 用反射置 mDismissed 为 false、mShownByMe 为 true，
     * 再以 commitAllowingStateLoss 添加本 DialogFragment
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Each reflection step fails on its own: a missing or inaccessible field is only printed,
        // and the add below still happens.
        try {
            val dismissed =
                DialogFragment::class.java.getDeclaredField("mDismissed") //mDismissed 是DialogFragment类里面的变量
            dismissed.isAccessible = true
            dismissed[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val shown =
                DialogFragment::class.java.getDeclaredField("mShownByMe") //mShownByMe 是DialogFragment类里面的变量
            shown.isAccessible = true
            shown[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // commitAllowingStateLoss lets the add go through after the host has saved its state,
        // where commit would throw; the trade-off is that the dialog is not part of that saved
        // state.
        ft.commitAllowingStateLoss()
    }
}
