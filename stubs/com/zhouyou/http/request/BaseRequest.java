// Stand-in for the unserved HTTP library's BaseRequest: a request built fluently (self-typed so a
// chain keeps its concrete type) and run on OkHttp off the main thread, its outcome delivered on the
// main thread. The body is parsed with the converter given to EasyHttp as Envelope<Data>, where
// Envelope is the proxy's first type argument and Data the callback's (or the given) type; a String
// data type receives the whole body text instead.
package com.zhouyou.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.CallClazzProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.model.HttpHeaders;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    /** Code of an ApiException for a network, parse or other local failure. */
    public static final int ERROR_CODE = -1;

    protected final String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private boolean accessToken;
    private long connectTimeout;
    private long readTimeOut;
    private long writeTimeOut;
    private int retryCount = -1;

    public BaseRequest(String url) {
        this.url = url;
    }

    /** No response cache: accepted and ignored. */
    public R cacheKey(String key) { return (R) this; }

    /** Read per call by BaseDynamicInterceptor.isAccessToken(). */
    public R accessToken(boolean accessToken) {
        this.accessToken = accessToken;
        return (R) this;
    }

    public boolean isAccessToken() { return accessToken; }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R headers(HttpHeaders httpHeaders) {
        headers.putAll(httpHeaders.headersMap);
        return (R) this;
    }

    public R params(Map<String, String> map) {
        params.putAll(map);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** Requests always run off the main thread: accepted and ignored. */
    public R syncRequest(boolean sync) { return (R) this; }

    public R connectTimeout(long millis) {
        connectTimeout = millis;
        return (R) this;
    }

    public R writeTimeOut(long millis) {
        writeTimeOut = millis;
        return (R) this;
    }

    public R readTimeOut(long millis) {
        readTimeOut = millis;
        return (R) this;
    }

    /** Extra attempts after a network failure; unset means EasyHttp's setting. */
    public R retryCount(int count) {
        retryCount = count;
        return (R) this;
    }

    // ---- execution ----

    public <T> Observable<T> execute(Type type) {
        return execute(new CallClazzProxy<ApiResult<T>, T>(type) {});
    }

    public <T> Observable<T> execute(Class<T> clazz) {
        return execute(new CallClazzProxy<ApiResult<T>, T>(clazz) {});
    }

    public <T> Disposable execute(CallBack<T> callBack) {
        return execute(new CallBackProxy<ApiResult<T>, T>(callBack) {});
    }

    /** Emits the data (a null data payload completes without an item); errors are ApiExceptions. */
    public <T> Observable<T> execute(CallClazzProxy<? extends ApiResult<T>, T> proxy) {
        Class<?> envelope = rawClass(typeArgument(proxy.getClass(), CallClazzProxy.class));
        return call(envelope, proxy.getType())
                .filter(result -> result[0] != null)
                .map(result -> (T) result[0])
                .onErrorResumeNext((Throwable e) -> Observable.error(toApiException(e)));
    }

    public <T> Disposable execute(CallBackProxy<? extends ApiResult<T>, T> proxy) {
        final CallBack<T> callBack = proxy.getCallBack();
        Class<?> envelope = rawClass(typeArgument(proxy.getClass(), CallBackProxy.class));
        Type dataType = typeArgument(callBack.getClass(), CallBack.class);
        callBack.onStart();
        return call(envelope, dataType).subscribeWith(new DisposableObserver<Object[]>() {
            @Override
            public void onNext(Object[] result) {
                callBack.onSuccess((T) result[0]);
            }

            @Override
            public void onError(Throwable e) {
                callBack.onError(toApiException(e));
                callBack.onCompleted();
            }

            @Override
            public void onComplete() {
                callBack.onCompleted();
            }
        });
    }

    /** Runs the call on the io scheduler; emits {data} on the main thread (data may be null). */
    private Observable<Object[]> call(final Class<?> envelope, final Type dataType) {
        return Observable.create((ObservableEmitter<Object[]> emitter) -> {
            try {
                Object data;
                try (Response response = send(emitter)) {
                    ResponseBody body = response.body();
                    String text = body == null ? "" : body.string();
                    if (!response.isSuccessful()) throw httpError(response, text, envelope);
                    if (dataType == String.class) {
                        data = text;
                    } else {
                        Type type = TypeToken.getParameterized(envelope, dataType).getType();
                        ApiResult<?> result = (ApiResult<?>) parse(text, type);
                        if (result == null) throw new ApiException(ERROR_CODE, "empty response");
                        if (!result.isOk()) throw new ApiException(result.getCode(), result.getMsg());
                        data = result.getData();
                    }
                }
                emitter.onNext(new Object[]{data});
                emitter.onComplete();
            } catch (Throwable t) {
                emitter.tryOnError(t); // dropped quietly when the caller has disposed
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Sends the request (on the calling io thread), retrying network failures; disposing cancels it. */
    protected Response send(ObservableEmitter<?> emitter) throws Exception {
        EasyHttp http = EasyHttp.getInstance();
        OkHttpClient client = http.getOkHttpClient();
        if (connectTimeout > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        int retries = retryCount >= 0 ? retryCount : http.getRetryCount();
        for (int attempt = 0; ; attempt++) {
            Call call = client.newCall(buildRequest());
            emitter.setCancellable(call::cancel);
            try {
                return call.execute();
            } catch (IOException e) {
                if (attempt >= retries || emitter.isDisposed()) throw e;
                Thread.sleep(http.getRetryDelay() + (long) attempt * http.getRetryIncreaseDelay());
            }
        }
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().tag(BaseRequest.class, this);
        for (Map.Entry<String, String> e : EasyHttp.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
        return build(builder, fullUrl());
    }

    /** GET with the params as the query; body requests override this. */
    protected Request build(Request.Builder builder, String fullUrl) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        return builder.url(urlBuilder.build()).get().build();
    }

    /** The base URL joined with the path, unless the path is already absolute. */
    private String fullUrl() {
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        String base = EasyHttp.getInstance().getBaseUrl();
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = url.startsWith("/");
        if (baseSlash && pathSlash) return base + url.substring(1);
        if (!baseSlash && !pathSlash) return base + "/" + url;
        return base + url;
    }

    // ---- helpers ----

    /** A non-2xx answer: the envelope's code and message when the body holds one, else the HTTP status. */
    private static ApiException httpError(Response response, String text, Class<?> envelope) {
        try {
            ApiResult<?> result = (ApiResult<?>) parse(text, envelope);
            if (result != null && (result.getCode() != 0 || result.getMsg() != null)) {
                return new ApiException(result.getCode(), result.getMsg());
            }
        } catch (Exception ignored) {
            // not an envelope
        }
        String message = response.message();
        return new ApiException(response.code(), message.isEmpty() ? "HTTP " + response.code() : message);
    }

    private static Object parse(String text, Type type) throws IOException {
        Converter.Factory factory = EasyHttp.getInstance().getConverterFactory();
        Converter<ResponseBody, ?> converter =
                factory == null ? null : factory.responseBodyConverter(type, new Annotation[0], null);
        if (converter == null) return new Gson().fromJson(text, type);
        return converter.convert(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), text));
    }

    protected static ApiException toApiException(Throwable e) {
        if (e instanceof ApiException) return (ApiException) e;
        String message = e.getMessage();
        return new ApiException(ERROR_CODE, message == null || message.isEmpty() ? e.toString() : message);
    }

    /** The type given for `target`'s first type parameter, following `start`'s superclasses. */
    private static Type typeArgument(Class<?> start, Class<?> target) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> cls = start;
        while (cls != null && cls != target) {
            Type superType = cls.getGenericSuperclass();
            Map<TypeVariable<?>, Type> next = new HashMap<>();
            Class<?> superClass;
            if (superType instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) superType;
                superClass = (Class<?>) p.getRawType();
                Type[] args = p.getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < args.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable && bindings.containsKey(arg)) arg = bindings.get(arg);
                    next.put(vars[i], arg);
                }
            } else {
                superClass = (Class<?>) superType;
            }
            bindings = next;
            cls = superClass;
        }
        if (cls == null) return Object.class;
        Type found = bindings.get(target.getTypeParameters()[0]);
        return found == null || found instanceof TypeVariable ? Object.class : found;
    }

    /** The envelope class named by a proxy's type argument; ApiResult when none can be read. */
    private static Class<?> rawClass(Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : null;
        return raw != null && ApiResult.class.isAssignableFrom(raw) ? raw : ApiResult.class;
    }
}
