/*
 * Adds the parameters for each request just before it is sent: a millisecond timestamp and a
 * Bearer token, each only when its flag is on.
 */
package com.renvaria.leap.net

import com.renvaria.leap.expand.token
import com.zhouyou.http.interceptor.BaseDynamicInterceptor
import com.zhouyou.http.utils.HttpLog

import java.util.TreeMap

/**
 * 动态添加时间戳和Token的拦截器
 */
class CustomSignInterceptor : BaseDynamicInterceptor<CustomSignInterceptor>() {

    override fun dynamic(dynamicMap: TreeMap<String, String>): TreeMap<String, String> {
        //动态添加时间戳
        if (isTimeStamp) {
            dynamicMap[ApirRequest.Common.TIMESTAMP] = System.currentTimeMillis().toString()
        }
        if (isAccessToken) {
            dynamicMap[ApirRequest.Common.ACCESSTOKEN] = "Bearer " + token
        }

        //签名暂未启用
        //日志中不输出Token
        val logMap = TreeMap(dynamicMap)
        // The token is removed from a copy, so the log omits it while the request keeps it.
        logMap.remove(ApirRequest.Common.ACCESSTOKEN)
        HttpLog.i("dynamicMap:$logMap")
        return dynamicMap
    }
}
