package com.renvaria.leap.net.requestData

/**
 *ai聊天请求参数
 */
data class AiBotAsk(
    val lang: String = "en",
    var command: Command?,
    var question: String,
    var session_id: String
)
