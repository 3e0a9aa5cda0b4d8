/*
 * Writes debug messages to Logcat under one shared tag.
 */
package com.renvaria.leap.utils

import android.util.Log

object LogUtils {
    private const val TAG = "leap"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
