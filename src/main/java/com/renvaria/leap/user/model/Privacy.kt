/*
 * Bundles the child privacy, service and user privacy documents; Serializable.
 */
package com.renvaria.leap.user.model

import java.io.Serializable

data class Privacy(
    var child_privacy: ChildPrivacy,
    var service: Service,
    var user_privacy: UserPrivacy
) : Serializable
