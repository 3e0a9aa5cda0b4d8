package com.renvaria.leap.utils

import android.app.Activity
import android.content.Context
import java.util.Collections
import java.util.WeakHashMap

/**
 * Tracks the open activities (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy) so the app can close every screen at once.
 */
class AppManager private constructor() {

    companion object {
        private val INSTANCE = AppManager()

        fun getAppManager(): AppManager = INSTANCE
    }

    // Weak keys: an activity that never reached onDestroy is not kept alive by this list.
    private val activities: MutableSet<Activity> =
        Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every tracked activity. The process itself is left running whatever
     * [isBackground] says; closing all screens is what exits the app.
     */
    @Suppress("UNUSED_PARAMETER")
    fun AppExit(context: Context, isBackground: Boolean) {
        val open = activities.toList()
        activities.clear()
        for (activity in open) {
            if (!activity.isFinishing) activity.finish()
        }
    }
}
