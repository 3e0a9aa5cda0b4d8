package com.renvaria.leap.utils

import android.os.Handler
import android.os.Looper

/**
 * A Handler on the main Looper for posting (delayed) work to the UI thread.
 */
object UIHandler {
    fun get(): Handler = Handler(Looper.getMainLooper())
}
