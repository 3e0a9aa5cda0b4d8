/*
 * Pairs a list of Annotation values with a list of AnnotationsZh values.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class Sentence(
        var annotations: List<Annotation>,
        var annotations_zh: List<AnnotationsZh>
):Serializable
