/*
 * Nullable code and name pair for a role, shaped like ClassGrade.
 */
package com.renvaria.leap.user.model

data class Role(
    var code: Int?,
    var name: String?
)
