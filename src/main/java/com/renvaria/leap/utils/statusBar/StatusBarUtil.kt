package com.renvaria.leap.utils.statusBar

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.githang.statusbar.StatusBarCompat

@Suppress("DEPRECATION")
object StatusBarUtil {

    /** Sets fitsSystemWindows on the first child of the activity's content view. */
    fun setRootViewFitsSystemWindows(activity: Activity, fitSystemWindows: Boolean) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.childCount > 0) {
            content.getChildAt(0).fitsSystemWindows = fitSystemWindows
        }
    }

    /**
     * Dark status bar icons and text when [dark], light ones otherwise. Returns false below API 23,
     * where this can't be set.
     */
    fun setStatusBarDarkTheme(activity: Activity, dark: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return true
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        StatusBarCompat.setStatusBarColor(activity, color)
    }

    /** The system's status bar height in px, 0 if the system doesn't define it. */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
