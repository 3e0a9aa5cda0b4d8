/*
 * AI question body with an optional Command and a session_id.
 */
package com.renvaria.leap.net.requestData

data class AiAsk(
    var command: Command?,
    var question: String,
    var session_id: String
)
