/*
 * Wraps the EasyHttp client in DELETE, POST, GET, multipart upload and download helpers that all
 * feed one CompositeDisposable. Each helper builds a request cached under its path or URL. Most of
 * them add a Bearer token header when isAccessToken is true. Each then starts the request with the
 * caller's callback and records the returned Disposable in the set. Callers can keep that
 * Disposable to cancel one request with cancelSubscription, or stop every tracked request with
 * cancelAllSubscription.
 */
package com.renvaria.leap.net

import com.renvaria.leap.RootApplication
import com.renvaria.leap.expand.token
import com.renvaria.leap.utils.GsonUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.request.DeleteRequest
import com.zhouyou.http.utils.HttpLog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File

object HttpRes {
    val mCompositeDisposable = CompositeDisposable()

    fun <T> requestDelet(
        apiPath: String,
        map: Map<String, String>?,
        callBack: CustomCallBack<T>,
        isAccessToken: Boolean = true,
    ): Disposable {
        // A null or empty map sends the DELETE with no body, while a map such as one entry "id" to
        // "7" is serialized by GsonUtils into a JSON body.
        val apiRequet =
            if (null != map && map.isNotEmpty()) DeleteRequest(apiPath).cacheKey(apiPath)
                .accessToken(isAccessToken)
                .upJson(GsonUtils.toJson(map)) else DeleteRequest(apiPath).cacheKey(apiPath)
                .accessToken(isAccessToken)
        // The header value is the shared token prefixed with "Bearer ", added only when
        // isAccessToken is true.
        if (isAccessToken) apiRequet.headers(ApirRequest.Common.ACCESSTOKEN, "Bearer $token")
        // The returned Disposable stays in the shared set until removed or cleared.
        return apiRequet.execute(callBack).apply { mCompositeDisposable.add(this) }
    }

    /**
     * 请求接口  map
     * @param apiPath String
     * @param map MutableMap<String, Any>?
     * @param callBack CustomCallBack<T>
     * @param isAccessToken Boolean
     * @return Disposable
     */
    fun <T> requestPost(
        apiPath: String,
        map: MutableMap<String, Any>?,
        callBack: CustomCallBack<T>,
        isAccessToken: Boolean = true,
    ): Disposable {
        // The map goes to GsonUtils as is, even when null, and unlike requestDelet no empty check
        // chooses between sending a body or not.
        val apiRequet =
            CustomPostRequest(apiPath).cacheKey(apiPath).accessToken(isAccessToken)
                .upJson(GsonUtils.toJson(map))
        if (isAccessToken) apiRequet.headers(ApirRequest.Common.ACCESSTOKEN, "Bearer $token")
        return apiRequet.execute(callBack).apply { mCompositeDisposable.add(this) }
    }

    fun <T> requestPost(
        apiPath: String,
        clazz: Any,
        callBack: CustomCallBack<T>,
        isAccessToken: Boolean = true,
    ): Disposable {
        // Any object, such as one of the requestData classes, is serialized by GsonUtils into the
        // JSON body.
        val apiRequet =
            CustomPostRequest(apiPath).cacheKey(apiPath).accessToken(isAccessToken)
                .upJson(GsonUtils.toJson(clazz))
        if (isAccessToken) apiRequet.headers(ApirRequest.Common.ACCESSTOKEN, "Bearer $token")
        return apiRequet.execute(callBack).apply { mCompositeDisposable.add(this) }
    }

    /**
     *
     * @param apiPath String
     * @param map MutableMap<String, String>?
     * @param callBack CustomCallBack<T>
     * @param isAccessToken Boolean
     * @param syncRequest Boolean
     * @return Disposable
     */
    fun <T> requestGet(
        apiPath: String,
        map: MutableMap<String, String>?,
        callBack: CustomCallBack<T>,
        isAccessToken: Boolean = true,
        syncRequest: Boolean = false,
    ): Disposable {
        // A null map becomes an empty parameter map, so the request carries no query parameters.
        val apiRequet =
            CustomGetRequest(apiPath).cacheKey(apiPath).accessToken(isAccessToken)
                .params(map ?: mutableMapOf())
                .syncRequest(syncRequest)
        if (isAccessToken) apiRequet.headers(ApirRequest.Common.ACCESSTOKEN, "Bearer $token")
        return apiRequet.execute(callBack).apply { mCompositeDisposable.add(this) }
    }

    fun <T> updataFile(
        apiPath: String,
        file: File,
        callBack: CustomCallBack<T>,
        syncRequest: Boolean = false,
        isAccessToken: Boolean = true,
    ): Disposable {
        val headers: HttpHeaders = HttpHeaders()
        headers.put("Content-Type", "multipart/form-data")
        headers.put(ApirRequest.Common.ACCESSTOKEN, "Bearer ${token}")
        HttpLog.d("图片上传文件名:${file.name}")
        // Uses 12000 for every timeout and one retry, and sends the file under the part name
        // "file" with its own name plus a "lang" field of "en".
        return EasyHttp.post(apiPath).connectTimeout(12000).writeTimeOut(12000).readTimeOut(12000)
            .retryCount(1).headers(headers).cacheKey(apiPath).accessToken(isAccessToken)
            .params("file", file, file.name, null)
            .params("lang", "en").syncRequest(syncRequest)
            .execute(callBack).apply { mCompositeDisposable.add(this) }
    }

    fun <T> downLoadFile(
        url: String,
        saveName: String,
        callBack: DownloadProgressCallBack<T>,
    ): Disposable {
        // Saves under saveName in the app's files directory, and passes a null save path when
        // RootApplication.instance is null.
        return EasyHttp.downLoad(url).cacheKey(url)
            .savePath(RootApplication.instance?.filesDir?.absolutePath).saveName(saveName)
            .execute(callBack).apply { mCompositeDisposable.add(this) }
    }

    /**
     * 取消单个
     * @param disposable Disposable
     */
    fun cancelSubscription(disposable: Disposable?) {
        // CompositeDisposable.remove also disposes a Disposable found in the set, and null or
        // already disposed ones are skipped.
        if (disposable != null && !disposable.isDisposed) mCompositeDisposable.remove(disposable)
    }

    fun cancelAllSubscription() {
        // clear disposes every tracked request but leaves the set usable, so later helpers can
        // still add to it.
        mCompositeDisposable.clear()
    }

}
