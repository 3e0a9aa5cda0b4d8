package com.renvaria.leap.utils

import android.content.Context
import android.content.SharedPreferences
import com.renvaria.leap.RootApplication

/**
 * Key/value storage in one SharedPreferences file of the application. The preferences are looked up
 * on every call from the current RootApplication, so no init call is needed.
 */
class SPUtils private constructor() {

    companion object {
        private const val FILE_NAME = "leap_sp"
        private val INSTANCE = SPUtils()

        fun getInstance(): SPUtils = INSTANCE
    }

    private val sp: SharedPreferences
        get() = checkNotNull(RootApplication.getInstance()) { "RootApplication is not created yet" }
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The stored string, "" when absent. */
    fun getString(key: String): String = sp.getString(key, "") ?: ""

    /** The stored flag, false when absent. */
    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    fun clear() {
        sp.edit().clear().apply()
    }
}
