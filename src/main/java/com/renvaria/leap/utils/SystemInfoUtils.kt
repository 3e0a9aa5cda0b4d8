package com.renvaria.leap.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import java.io.File

object SystemInfoUtils {

    /** The name of process [pid] from /proc/<pid>/cmdline, null when it can't be read. */
    fun getProcessName(pid: Int): String? {
        return try {
            val name = File("/proc/$pid/cmdline").readText().substringBefore('\u0000').trim()
            if (name.isEmpty()) null else name
        } catch (e: Exception) {
            null
        }
    }

    /** e.g. "leap/1.0.4 (Android 15; Pixel 6)". */
    fun getUserAgent(context: Context, appName: String): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        return "$appName/$versionName (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }

    /** True when the active network is connected. */
    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
