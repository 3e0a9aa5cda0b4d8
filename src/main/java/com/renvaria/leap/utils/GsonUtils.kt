package com.renvaria.leap.utils

import com.google.gson.Gson

/**
 * One shared, plain Gson for the app's own JSON (stored preferences, request bodies).
 */
object GsonUtils {
    val gson: Gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)
}
