/*
 * Wraps an optional OcrArtivle with a code and message; code defaults to 0, the others to null.
 */
package com.renvaria.leap.article.model

data class OcrArtivleData(
    var code: Int = 0,
     var message: String?=null,
    var data: OcrArtivle?=null
)
