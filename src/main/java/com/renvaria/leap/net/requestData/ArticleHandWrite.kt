package com.renvaria.leap.net.requestData

/**
 *文章手写提交参数
 */
data class ArticleHandWrite(
    val lang: String = "en",
    val en_grade_cn: Int?,
    val ocr_record_uid: String?,
    val text: String
)
