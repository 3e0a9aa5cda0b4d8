package com.renvaria.leap.event

/**
 * Event codes; keep each value distinct from the other.
 */
object EventCode {
    /**
     * token 过期
     */
    val TOKEN_EXPIRED = 33
    /**
     * token 刷新
     */
    val TOKEN_REFLA = 34
}
