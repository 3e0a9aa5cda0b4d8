package com.renvaria.leap.talk.model

/**
 * desc:AI练习的问答列表
 */
data class AITalkRecord(var answer_text: String,var type :Int = 1) {
}
