/*
 * Colors a span by its type and, when tapped, reports a screen point under the tapped text.
 * onClick finds the span's character offsets in the host TextView and converts the first line's
 * bounds and the span's horizontal extent into screen coordinates. It then calls the click
 * listener, followed by the position listener with that point.
 */
package com.renvaria.leap.article.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renvaria.leap.R

class ArticalClickableSpan(context: Context, type: Int, onClickListener: View.OnClickListener, onTouchPositionListener: OnTouchPositionListener) : ClickableSpan() {


    val GOOD_TYPE = 0
    val BAD_TYPE = 1

    var mContext: Context? = context
    var mType: Int? = null
    var mOnClickListener: View.OnClickListener? = onClickListener
    var mOnTouchPositionListener: OnTouchPositionListener? = onTouchPositionListener

    init {
        this.mType = type
    }

    override fun onClick(widget: View) {
        val tv = widget as TextView
        val rect = Rect()

        // The host text must be a SpannableString, otherwise these casts throw; the offsets come
        // from looking up this span instance in it.
        val start = (tv.getText() as SpannableString).getSpanStart(this)
        val end = (tv.getText() as SpannableString).getSpanEnd(this)
        val leftPosition = tv.getLayout().getPrimaryHorizontal(start)
        val rightPosition = tv.getLayout().getPrimaryHorizontal(end)
        val beginLine = tv.getLayout().getLineForOffset(start)
        val endLine = tv.getLayout().getLineForOffset(end)
        val isOneLine = beginLine == endLine
        tv.getLayout().getLineBounds(beginLine, rect)
        // 将行的范围换算为屏幕坐标
        val location = intArrayOf(0, 0)
        tv.getLocationOnScreen(location)
        rect.top = rect.top + location[1] - tv.getScrollY() + tv.getCompoundPaddingTop()
        rect.bottom = rect.bottom + location[1] - tv.getScrollY() + tv.getCompoundPaddingTop()
        // Screen x is the view's screen x plus the span's start offset on its line plus the left
        // compound padding, less horizontal scroll; e.g. view at 20, span start 40, padding 10, no
        // scroll adds 70 to the line's left.
        rect.left += (location[0] + leftPosition + tv.getCompoundPaddingLeft() - tv.getScrollX()).toInt()
        rect.right = (rect.left + rightPosition - leftPosition).toInt()

        var x = (rect.right + rect.left) / 2
        var y = rect.bottom
        // When the span wraps, the point moves to the span's left edge and one line height lower
        // than the first line's bottom.
        if (!isOneLine) {
            x = rect.left
            y += tv.getLineHeight()
        }

        // The click listener runs before the position listener receives the point.
        mOnClickListener?.onClick(widget)
        mOnTouchPositionListener?.onTouch(x, y)

    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Any type other than GOOD_TYPE, including null, is drawn red; only 0 gets the theme
        // color.
        if ((mType == null) || mType != GOOD_TYPE) {
            ds.color = Color.RED
        } else {
            ds.color = ContextCompat.getColor(mContext!!, R.color.theme)
        }
    }


    interface OnTouchPositionListener {
        /*
         * @param x x坐标
         * @param y 文字底部的y坐标
         * */
        fun onTouch(x: Int, y: Int)
    }
}
