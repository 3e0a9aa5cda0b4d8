package com.renvaria.leap.utils

import android.view.View
import com.renvaria.leap.expand.clickEnable

object AppTools {
    /**
     * True for a repeated tap on [v] within its trigger delay: the same rule as
     * OnLazyClickListener and clickWithTrigger.
     */
    fun isInvalidClick(v: View): Boolean = !v.clickEnable()
}
