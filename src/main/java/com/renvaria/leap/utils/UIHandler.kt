package com.renvaria.leap.utils

import android.os.Handler
import android.os.Looper

/**
 * One Handler on the main Looper for posting (delayed) work to the UI thread.
 */
object UIHandler {
    private var handler: Handler? = null

    fun get(): Handler {
        val looper = Looper.getMainLooper()
        val h = handler
        // Built again only if the main Looper itself was replaced (e.g. a fresh test sandbox).
        if (h != null && h.looper === looper) return h
        return Handler(looper).also { handler = it }
    }
}
