/*
 * Phone number split into country code and number, and Serializable.
 */
package com.renvaria.leap.net.requestData

import java.io.Serializable

data class PhoneNumber(
    val country_code: String,
    var number: String
):Serializable
