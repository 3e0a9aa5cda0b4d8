/*
 * Base callback for requests: subclasses override only onSuccess, while onError is shared. Every
 * error first cancels all HttpRes subscriptions, then branches on the business code to send an
 * EventBus event, show a toast, or do both.
 */
package com.renvaria.leap.net

import com.hjq.toast.ToastUtils
import com.renvaria.leap.event.EventBusEvent
import com.renvaria.leap.event.EventCode
import com.renvaria.leap.event.EventMassage
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

/**
 * CallBack在成功时我们只需要去处理onSuccess方法，而失败处理我们可以制定通用逻辑进行处理，
 * 如: token过期等操作
 */
abstract class CustomCallBack<T> : SimpleCallBack<T>() {

    override fun onError(e: ApiException) {
        HttpRes.cancelAllSubscription()
        // Matches ApiException.code, not the HTTP status, against the codes in ApirRequest.Code.
        when (e.code) {
            // An expired token sends a TOKEN_EXPIRED event instead of a toast.
            ApirRequest.Code.ACCESS_TOKEN_EXPIRED -> {//Token 过期
                HttpRes.cancelAllSubscription()
                //处理逻辑 发送通知，使Token过期
                val eventObject = EventBusEvent(EventCode.TOKEN_EXPIRED)
                EventMassage.sendEvent(eventObject)
            }
            // Code 1009 both shows a toast and sends TOKEN_REFLA.
            1009 -> {//服务不可用
                HttpRes.cancelAllSubscription()
                ToastUtils.show(" 服务不可用，请稍后再试")

                val eventObject = EventBusEvent(EventCode.TOKEN_REFLA)
                EventMassage.sendEvent(eventObject)

            }
            else -> {
                //处理错误信息
                if (e.message.isNullOrBlank()) {
                    ToastUtils.show("服务器异常，请稍后再试试")
                } else {
                    ToastUtils.show(e.message!!)
                }
            }
        }
    }
}
