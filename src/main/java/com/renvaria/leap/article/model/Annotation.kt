/*
 * Holds one serializable annotation: its category, subcategory, type, description, integer start
 * and end, and a list of Span.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class Annotation(
    var category: String,
    var description: String,
    var end: Int,
    var spans: List<Span>,
    var start: Int,
    var subcategory: String,
    var type: String
):Serializable
