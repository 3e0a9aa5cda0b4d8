package com.renvaria.leap.utils

import android.content.Context
import android.content.res.Resources

object UnitUtil {
    /** dp to px with the context's density (the system's when the context is null), rounded. */
    fun dip2px(context: Context?, dp: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
