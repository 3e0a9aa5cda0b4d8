/*
 * Holds a login token together with its User and implements Serializable.
 */
package com.renvaria.leap.user.model

import java.io.Serializable

data class Login(
    var token: String,
    var user: User
) : Serializable
