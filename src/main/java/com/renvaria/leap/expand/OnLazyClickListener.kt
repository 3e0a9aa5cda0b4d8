/*
 * A click listener that forwards to onLazyClick only when the view's clickEnable check passes.
 */
package com.renvaria.leap.expand

import android.view.View

/**
 *防止快速点击
 */
interface OnLazyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (v?.clickEnable() == true)
            onLazyClick(v)
    }

    fun onLazyClick(v: View)
}
