/*
 * Keeps login and user state in SPUtils storage: the token, a privacy-agreement version, an update
 * flag and the user as JSON. Every getter and property reads storage on each access, so a write
 * through a setter shows up at once with no cached copy. getUserLogo builds on getUser and picks a
 * drawable by the stored user type.
 */
package com.renvaria.leap.expand

import android.text.TextUtils
import android.util.Log

import com.renvaria.leap.R
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.user.model.User
import com.renvaria.leap.utils.GsonUtils
import com.renvaria.leap.utils.SPUtils

fun getToken() = SPUtils.getInstance().getString(ApirRequest.Common.AUTH_MODEL) ?: ""

fun setToken(token: String) {
    SPUtils.getInstance().put(ApirRequest.Common.AUTH_MODEL, token)
}

var token: String
    @JvmName("tokenProperty") get() = getToken()
    @JvmName("setTokenProperty") set(value) = setToken(value)

/**
 * Logged in means only that a non-blank token is stored; whether the token is still valid is not
 * checked here.
 */
fun isLogin(): Boolean = !getToken().isBlank()

//获取隐私版本号
fun getAgreePrivacy() = SPUtils.getInstance().getString("leap_version_AgreePrivacy") ?: ""

fun setAgreePrivacy(agreePrivacy: String) {
    // A blank version is ignored, so this setter cannot clear the stored value; cleanAgreePrivacy
    // does that.
    if (agreePrivacy.isNotBlank()) {
        SPUtils.getInstance().put("leap_version_AgreePrivacy", agreePrivacy)
    }
}

val agreePrivacy: String
    @JvmName("agreePrivacyProperty") get() = getAgreePrivacy()

fun cleanAgreePrivacy() {
    SPUtils.getInstance().remove("leap_version_AgreePrivacy")
}


//获取当前用户行为
fun OpenUpdate() = SPUtils.getInstance().getBoolean("leap_version_0penUpdate")

fun hasOpenUpdate(agreePrivacy: Boolean) {
    SPUtils.getInstance().put("leap_version_0penUpdate", agreePrivacy)
}

fun setUser(user: User) {
    SPUtils.getInstance().put("userinfo", GsonUtils.toJson(user))
}

fun getUser(): User {
    val json = SPUtils.getInstance().getString("userinfo")
    var user: User? = null
    if (!TextUtils.isEmpty(json)) {
        try {
            user = GsonUtils.gson.fromJson(json, User::class.java)
        } catch (e: Exception) {
            Log.e("GsonUtils", e.message ?: "Gson解析异常")
        }
    }
    // Missing or unparseable JSON yields a placeholder User rather than null, so callers never
    // receive null.
    return user ?: User("", "", "", 1, "", "", "", "")
}

var user: User
    @JvmName("userProperty") get() = getUser()
    @JvmName("setUserProperty") set(value) = setUser(value)

fun getUserLogo(): Int {
    return when (getUser().type) {
        "student" -> R.drawable.ic_def_xs
        "parent" -> R.drawable.ic_def_jz
        "teacher" -> R.drawable.ic_def_ls
        else -> R.drawable.ic_def_xs
    }
}

val userLogo: Int
    @JvmName("userLogoProperty") get() = getUserLogo()
