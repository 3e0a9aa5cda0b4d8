/*
 * Shows explanation text in a popup whose pointer view is placed toward a given screen point.
 * Construction with a context inflates the layout and sizes the window. setContent rebuilds the
 * views, sets the text and re-sizes. show decides whether the popup sits below or above the point,
 * shifts the visible pointer by a left margin and opens the window there. The context constructor
 * must be used before setContent or show, since both rely on the late-initialized fields it fills.
 */
package com.renvaria.leap.article.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.renvaria.leap.R
import com.renvaria.leap.utils.ScreenUtil
import com.renvaria.leap.utils.UnitUtil

class ArticleExplainPopupWindow : PopupWindow {

    private lateinit var mViewRoot: View
    private lateinit var mContext: Context
    private var mArrowWidth: Int = 0
    private var mMarginRight: Int = 0
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    private lateinit var mTvTop: TextView
    private lateinit var mTvBottom: TextView
    private lateinit var mTvContent: TextView


    constructor()

    constructor(context: Context) : this() {
        this.mContext = context
        init()
    }

    private fun init() {
        // Inflated without a parent, so the root's size comes only from the measure in
        // resetLayout.
        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.pop_article_explain, null)
        contentView = mViewRoot
        resetLayout()

        mTvTop = mViewRoot.findViewById(R.id.tv_top)
        mTvBottom = mViewRoot.findViewById(R.id.tv_bottom)
        mTvContent = mViewRoot.findViewById(R.id.tv_content)

        isOutsideTouchable = true
        isFocusable = false
        setBackgroundDrawable(ColorDrawable())
        mArrowWidth = mContext.getResources().getDimensionPixelSize(R.dimen.margin10)
        mMarginRight = mContext.getResources().getDimensionPixelSize(R.dimen.margin8)
    }

    private fun resetLayout() {
        mViewRoot.measure(0, 0)
        mScreenWidth = ScreenUtil.getScreenWith(mContext)
        mScreenHeight = ScreenUtil.getScreenHeight(mContext)

        // Width is capped at the screen width less 10 units on each side, passed through
        // UnitUtil.dip2px; wider content wraps at that width, with height left to the content.
        val maxWidth = mScreenWidth - UnitUtil.dip2px(mContext, 10f) * 2
        if (mViewRoot.getMeasuredWidth() > maxWidth) {
            width = maxWidth
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            width = mViewRoot.measuredWidth
            height = mViewRoot.measuredHeight
        }
    }

    fun setContent(content: String) {
        // init runs again, so every call inflates a fresh view tree and replaces the content view
        // before the new text is set.
        init()
        mTvContent.setText(content)
        resetLayout()
    }


    fun show(parent: View, x: Int, y: Int) {
        var offsetLeft = 0
        var left = 0
        var showTop = true
        var top = y
        // Measured at most at the popup's width, so text that wraps there gives its full height.
        mViewRoot.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), 0)
        // If the popup would not fit between y and the screen height, the bottom pointer is shown
        // and the popup is placed above the point.
        if (y > mScreenHeight - mViewRoot.getMeasuredHeight()) {
            showTop = false
            mTvTop.setVisibility(View.GONE)
            mTvBottom.setVisibility(View.VISIBLE)
        } else {
            mTvTop.setVisibility(View.VISIBLE)
            mTvBottom.setVisibility(View.GONE)
        }

        // The window's left edge sits 16 units left of x, so offsetLeft is the pointer's margin
        // measured from that edge.
        left = x - UnitUtil.dip2px(mContext, 16f)

        // These branches handle a popup reaching past the parent's right edge; e.g. parent 1000,
        // measured 400, x 700, arrow 30, right margin 24 and left 652 fail the first two tests and
        // give offsetLeft (652 - 576 - 30) / 2 = 23.
        if (mViewRoot.getMeasuredWidth() + x > parent.getWidth()) {//弹窗的宽度超出屏宽
            if (mViewRoot.getMeasuredWidth() > parent.getWidth()) {//超出全屏
                val maxWidth = parent.getWidth() - mMarginRight * 2

                offsetLeft = x - (parent.getWidth() - maxWidth - mMarginRight) - mArrowWidth
            } else if (parent.getWidth() - x + mArrowWidth / 2 > mViewRoot.getMeasuredWidth()) {//超出右边，未超出全屏

                offsetLeft = x - (parent.getWidth() - mViewRoot.getMeasuredWidth() - mMarginRight) - mArrowWidth / 2
            } else if (mViewRoot.getMeasuredWidth() <= parent.getWidth() / 2) {
                offsetLeft = (left - (parent.getWidth() - mViewRoot.getMeasuredWidth() - mMarginRight) - mArrowWidth) / 2
            } else {

                offsetLeft = left - (parent.getWidth() - mViewRoot.getMeasuredWidth() - mMarginRight) - mArrowWidth * 3 / 2 - mMarginRight * 2
            }
        } else {
            // The popup fits, so the pointer's center lands on x: 16 units minus half the arrow
            // from the left edge.
            offsetLeft = x - left - mArrowWidth / 2
        }
        // Negative or tiny margins are clamped to 5 pixels.
        if (offsetLeft < 5) {
            offsetLeft = 5
        }
        if (showTop) {
            val param = mTvTop.getLayoutParams() as LinearLayout.LayoutParams
            param.leftMargin = offsetLeft
            mTvTop.setLayoutParams(param)
        } else {
            val param = mTvBottom.getLayoutParams() as LinearLayout.LayoutParams
            param.leftMargin = offsetLeft
            mTvBottom.setLayoutParams(param)
        }

        if (!showTop) {
            // Above the point, the popup ends half a line height above y; this cast requires the
            // parent to be a TextView here.
            top = y - mViewRoot.getMeasuredHeight() - (parent as TextView).getLineHeight() / 2
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, left, top)
    }
}
