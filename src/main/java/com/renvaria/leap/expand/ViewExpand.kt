/*
 * Adds Glide image loading, compound-drawable helpers and click throttling to views. Throttling
 * keeps two values in view tags, the last click time and the delay. clickEnable compares and
 * updates them, and both clickWithTrigger and OnLazyClickListener go through it. withTrigger only
 * sets the delay for that check.
 */
package com.renvaria.leap.expand

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renvaria.leap.R
import com.renvaria.leap.utils.DensityUtils

fun <T : ImageView> T.glidImage(url: String, res: Int = R.drawable.shape_err_image) {
    // The same resource serves as both placeholder and error image, and the URL is trimmed before
    // loading.
    GlideApp.with(context).load(url.trim()).centerCrop().error(res).placeholder(res)
        .into(this)
}

fun <T : ImageView> T.glidImage(url: Uri, res: Int = R.drawable.shape_err_image) {
    GlideApp.with(context).load(url).centerCrop().error(res).placeholder(res)
        .into(this)
}

fun <T : ImageView> T.glidImage(res: Int, placeRes: Int = R.drawable.shape_err_image) {
    GlideApp.with(context).load(res).centerCrop().error(placeRes).placeholder(placeRes)
        .into(this)
}


fun <T : TextView> T.setLeftDrawable(res: Int) {
    val drawable = getDrawable(context, res)
    drawable?.let {
        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is applied
        // first.
        it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
        compoundDrawablePadding = DensityUtils.dp2px(context, 5f)
        setCompoundDrawables(it, null, null, null)
    }
}

fun <T : TextView> T.setRightDrawable(res: Int) {
    val drawable = getDrawable(context, res)
    drawable?.let {
        it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
        compoundDrawablePadding = DensityUtils.dp2px(context, 5f)
        setCompoundDrawables(null, null, it, null)
    }
}

private fun getDrawable(context: Context, res: Int): Drawable? {
    return ContextCompat.getDrawable(context, res)
}

////////////////防止重复点击////////////////

fun <T : View> T.withTrigger(delay: Long = 700): T {
    triggerDelay = delay
    return this
}

/**
 * A plain click with no throttling, unlike clickWithTrigger.
 */
fun <T : View> T.click( block: (T) -> Unit) {
    setOnClickListener {
        block(it as T)
    }
}

fun <T : View> T.clickWithTrigger(time: Long = 700, block: (T) -> Unit) {
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(it as T)
        }
    }
}

/**
 * Before any click the stored time defaults to -601, so the first click's elapsed time is far
 * above the delay and the click passes.
 */
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else -601L
    set(value) {
        setTag(1123460103, value)
    }

private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else 700
    set(value) {
        setTag(1123461123, value)
    }

internal fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    val elapsedTime = currentClickTime - triggerLastTime
    val res = elapsedTime >= triggerDelay
    // The time is recorded even when a click is rejected, so taps spaced under the delay keep
    // being blocked. For example, with a 700 ms delay and taps at 0, 500 and 1000 ms, only the
    // first passes, because each later gap is 500.
    triggerLastTime = currentClickTime
    return res
}
