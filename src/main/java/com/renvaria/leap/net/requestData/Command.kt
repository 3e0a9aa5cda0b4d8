/*
 * Command payload pairing a numeric code with a module name.
 */
package com.renvaria.leap.net.requestData

data class Command(
    var code: Int,
    var module: String
)
