/*
 * Pairs an AppVersion with the Privacy bundle; unlike Privacy, not Serializable.
 */
package com.renvaria.leap.user.model

class Update(
    var app_version: AppVersion,
    var user_agreement: Privacy
)
