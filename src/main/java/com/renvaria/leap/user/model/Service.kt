/*
 * URL and integer version of the service document, held in Privacy.
 */
package com.renvaria.leap.user.model

import java.io.Serializable

data class Service(
    var url: String,
    var version: Int
) : Serializable
