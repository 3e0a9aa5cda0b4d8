/*
 * Version info: changelog text, forced-update flag and version string, nested in Update.
 */
package com.renvaria.leap.user.model

data class AppVersion(
    var changes: String,
    var forced_update: Boolean,
    var version: String
)
