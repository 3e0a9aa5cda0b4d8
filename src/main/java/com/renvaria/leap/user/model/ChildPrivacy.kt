/*
 * URL and integer version of the child privacy document, held in Privacy.
 */
package com.renvaria.leap.user.model

import java.io.Serializable

data class ChildPrivacy(
    var url: String,
    var version: Int
) : Serializable
