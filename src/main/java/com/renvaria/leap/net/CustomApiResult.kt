package com.renvaria.leap.net

import com.zhouyou.http.model.ApiResult

/**
 * The server's envelope `{"code":200,"message":"...","data":...}`: OK at code 200
 * (ApirRequest.Code.HTTP_SUCESS). The text comes in the JSON field "message" and is read through
 * msg; it has its own field because the parent's field is named msg.
 */
class CustomApiResult<T> : ApiResult<T>() {
    var message: String? = null

    override fun getMsg(): String? = message

    override fun isOk(): Boolean = code == ApirRequest.Code.HTTP_SUCESS
}
