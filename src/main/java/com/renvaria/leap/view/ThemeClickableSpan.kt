/*
 * A clickable text span that hands taps to the given View.OnClickListener and draws its text in
 * R.color.theme without the default underline. PrivacyDialog attaches one span per keyword.
 */
package com.renvaria.leap.view

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.renvaria.leap.R

class ThemeClickableSpan(context: Context, onClickListener: View.OnClickListener) : ClickableSpan() {
    var mContext: Context? = null
    var mOnClickListener: View.OnClickListener? = null
    override fun onClick(widget: View) {
        if (mOnClickListener != null) {
            mOnClickListener!!.onClick(widget)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        // The !! always holds because init copies the non-null constructor argument into mContext.
        ds.color = ContextCompat.getColor(mContext!!, R.color.theme)
    }

    init {
        mContext = context
        mOnClickListener = onClickListener
    }
}
