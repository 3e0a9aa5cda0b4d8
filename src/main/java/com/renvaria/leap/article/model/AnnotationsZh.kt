/*
 * Carries the same fields as Annotation, except that its spans list holds SpanX instead of Span.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class AnnotationsZh(
    var category: String,
    var description: String,
    var end: Int,
    var spans: List<SpanX>,
    var start: Int,
    var subcategory: String,
    var type: String
):Serializable
