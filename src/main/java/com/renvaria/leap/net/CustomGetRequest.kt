/*
 * GET request that routes all three execute paths through proxies. The proxies parse the response
 * as CustomApiResult wrapping T and hand callers only T, so unwrapping the result is done in one
 * place.
 */
package com.renvaria.leap.net

import com.zhouyou.http.callback.CallBack
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.CallClazzProxy
import com.zhouyou.http.request.GetRequest

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.lang.reflect.Type

/**
 * GET请求类
 */
class CustomGetRequest : GetRequest {
    constructor(url: String) : super(url)

    override fun <T : Any?> execute(type: Type): Observable<T> {
        return super.execute(object : CallClazzProxy<CustomApiResult<T>, T>(type) {})
    }

    override fun <T : Any?> execute(clazz: Class<T>): Observable<T> {
        return super.execute(object : CallClazzProxy<CustomApiResult<T>, T>(clazz) {})
    }

    /**
     * The callback form returns a Disposable, which lets HttpRes cancel the request later.
     */
    override fun <T : Any?> execute(callBack: CallBack<T>): Disposable {
        return super.execute(object : CallBackProxy<CustomApiResult<T>, T>(callBack) {})
    }
}
