/*
 * Reads the screen's width and height in pixels from the display metrics. A null context falls
 * back to the system's resources.
 */
package com.renvaria.leap.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object ScreenUtil {
    private fun metrics(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    /** Screen width in px. */
    fun getScreenWith(context: Context?): Int = metrics(context).widthPixels

    /** Screen height in px. */
    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels
}
