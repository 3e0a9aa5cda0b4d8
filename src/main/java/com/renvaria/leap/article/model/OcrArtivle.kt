/*
 * Holds text alongside the uid of its OCR record.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class OcrArtivle(
    var text: String,
    var ocr_record_uid: String
):Serializable
