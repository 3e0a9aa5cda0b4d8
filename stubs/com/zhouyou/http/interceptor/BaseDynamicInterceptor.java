// Stand-in for the unserved HTTP library's BaseDynamicInterceptor: per request, asks dynamic() for
// extra values and adds them to the request as headers. isAccessToken() reflects the request's own
// accessToken(Boolean) flag; the timestamp and sign flags stay false.
package com.zhouyou.http.interceptor;

import com.zhouyou.http.request.BaseRequest;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseDynamicInterceptor<R extends BaseDynamicInterceptor<R>> implements Interceptor {
    private boolean timeStamp;
    private boolean accessToken;
    private boolean sign;

    public boolean isTimeStamp() { return timeStamp; }

    public boolean isAccessToken() { return accessToken; }

    public boolean isSign() { return sign; }

    public abstract TreeMap<String, String> dynamic(TreeMap<String, String> dynamicMap);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        BaseRequest<?> owner = request.tag(BaseRequest.class);
        TreeMap<String, String> values;
        // One interceptor serves concurrent calls: the flag and dynamic() are read together.
        synchronized (this) {
            accessToken = owner != null && owner.isAccessToken();
            values = dynamic(new TreeMap<String, String>());
        }
        if (values == null || values.isEmpty()) return chain.proceed(request);
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) builder.header(e.getKey(), e.getValue());
        return chain.proceed(builder.build());
    }
}
