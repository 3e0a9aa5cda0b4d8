/*
 * Holds a serializable article summary; every field, including score and max_score, is a String.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class Article(
    var created_at: String,
    var uid: String,
    var max_score: String,
    var language: String,
    var short_text: String,
    var score: String
):Serializable
