/*
 * Sets an activity's status bar to one of four color resources. Each resource is resolved to a
 * color int before it is passed to StatusBarCompat.
 */
package com.renvaria.leap.manager

import android.app.Activity

import androidx.core.content.ContextCompat

import com.githang.statusbar.StatusBarCompat
import com.renvaria.leap.R

object StatusBarManager {
    //设置 Theme
    fun setTheme(activity: Activity) = setColor(activity, R.color.theme)

    //设置 白色
    fun setWhite(activity: Activity) = setColor(activity, R.color.white)

    //设置 黑色
    fun setBlack(activity: Activity) = setColor(activity, R.color.black)

    //设置 透明色
    fun setTransparent(activity: Activity) = setColor(activity, R.color.transparent)

    /**
     * Every public setter goes through here with its resource id.
     */
    private fun setColor(activity: Activity, colorResID: Int) {
        StatusBarCompat.setStatusBarColor(activity, ContextCompat.getColor(activity, colorResID))
    }
}
