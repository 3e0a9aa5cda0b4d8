/*
 * Has the same fields as Span but is a separate type, so values of one cannot stand in for the
 * other.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class SpanX(
        var correction: List<String>,
        var end: Int,
        var start: Int,
        var text: String
): Serializable
