/*
 * Converts dp to pixels by delegating to UnitUtil.dip2px, rounding included.
 */
package com.renvaria.leap.utils

import android.content.Context

object DensityUtils {
    fun dp2px(context: Context, dp: Float): Int = UnitUtil.dip2px(context, dp)
}
