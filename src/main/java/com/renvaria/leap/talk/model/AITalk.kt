/*
 * Holds the mutable fields for one AI talk: texts, drawable resource and button label.
 */
package com.renvaria.leap.talk.model

data class AITalk(
    var id: Int,
    var title: String,
    var intro: String,
    var tips: String,
    var drawableResId: Int,
    var buttonText: String
) {
}
