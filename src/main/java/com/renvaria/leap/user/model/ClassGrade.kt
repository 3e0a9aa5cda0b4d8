/*
 * Nullable code and name pair for a class grade entry.
 */
package com.renvaria.leap.user.model

data class ClassGrade(
    var code: Int?,
    var name: String?
)
