// Stand-in for the unserved HTTP library's EasyHttp: global settings (base URL, timeouts, retries,
// common headers, interceptors, the body converter) and the entry points for requests. Calls go
// through one OkHttpClient built from these settings; response caching is not done.
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;
import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.utils.HttpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Converter;

public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();

    private String baseUrl = "";
    private long readTimeOut = 60000;
    private long writeTimeOut = 60000;
    private long connectTimeout = 60000;
    private int retryCount;
    private int retryDelay = 500;
    private int retryIncreaseDelay;
    private HostnameVerifier hostnameVerifier;
    private Converter.Factory converterFactory;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private OkHttpClient client;

    private EasyHttp() {
    }

    /** Nothing here needs the application. */
    public static void init(Application app) {
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    // ---- settings (all in milliseconds where a time is given) ----

    public EasyHttp setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
        return this;
    }

    public EasyHttp debug(String tag, boolean enabled) {
        HttpLog.config(tag, enabled);
        return this;
    }

    public synchronized EasyHttp setReadTimeOut(long millis) {
        readTimeOut = millis;
        client = null;
        return this;
    }

    public synchronized EasyHttp setWriteTimeOut(long millis) {
        writeTimeOut = millis;
        client = null;
        return this;
    }

    public synchronized EasyHttp setConnectTimeout(long millis) {
        connectTimeout = millis;
        client = null;
        return this;
    }

    /** Extra attempts after a network failure (HTTP error answers are not retried). */
    public EasyHttp setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public EasyHttp setRetryDelay(int millis) {
        retryDelay = millis;
        return this;
    }

    public EasyHttp setRetryIncreaseDelay(int millis) {
        retryIncreaseDelay = millis;
        return this;
    }

    /** No response cache: accepted and ignored. */
    public EasyHttp setCacheDiskConverter(SerializableDiskConverter converter) {
        return this;
    }

    /** No response cache: accepted and ignored. */
    public EasyHttp setCacheMaxSize(long maxSize) {
        return this;
    }

    /** No response cache: accepted and ignored. */
    public EasyHttp setCacheVersion(int version) {
        return this;
    }

    public synchronized EasyHttp setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
        client = null;
        return this;
    }

    /** The factory's response converter parses every body (e.g. GsonConverterFactory.create(gson)). */
    public EasyHttp addConverterFactory(Converter.Factory factory) {
        converterFactory = factory;
        return this;
    }

    public EasyHttp addCommonHeaders(HttpHeaders headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    /** The app's common parameters are an empty set: nothing to add to requests. */
    public EasyHttp addCommonParams(HttpParams params) {
        return this;
    }

    public synchronized EasyHttp addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        client = null;
        return this;
    }

    // ---- read by the requests ----

    public String getBaseUrl() { return baseUrl; }

    public int getRetryCount() { return retryCount; }

    public int getRetryDelay() { return retryDelay; }

    public int getRetryIncreaseDelay() { return retryIncreaseDelay; }

    public HttpHeaders getCommonHeaders() { return commonHeaders; }

    public Converter.Factory getConverterFactory() { return converterFactory; }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            if (hostnameVerifier != null) builder.hostnameVerifier(hostnameVerifier);
            for (Interceptor interceptor : interceptors) builder.addInterceptor(interceptor);
            client = builder.build();
        }
        return client;
    }
}
