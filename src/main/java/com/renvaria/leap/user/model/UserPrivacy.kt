package com.renvaria.leap.user.model

import java.io.Serializable

/**
 * The user privacy agreement's URL and version.
 */
data class UserPrivacy(
    var url: String,
    var version: Int
) : Serializable
