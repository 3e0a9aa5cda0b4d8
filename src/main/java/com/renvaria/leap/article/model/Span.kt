/*
 * Marks a stretch of text by start and end offsets, with a list of candidate corrections.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class Span(
        var correction: List<String>,
        var end: Int,
        var start: Int,
        var text: String
):Serializable
