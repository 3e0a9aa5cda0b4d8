// Stand-in for the unserved HTTP library's BaseBodyRequest: a request with a body. upJson sends
// application/json; params with a file send multipart/form-data (the file part under its key and
// file name, other params as fields); params alone send a form.
package com.zhouyou.http.request;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BaseBodyRequest<R extends BaseBodyRequest<R>> extends BaseRequest<R> {
    private final String method;
    private String json;
    private final LinkedHashMap<String, File> files = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> fileNames = new LinkedHashMap<>();

    protected BaseBodyRequest(String url, String method) {
        super(url);
        this.method = method;
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    /** A file part; the progress callback (callers pass null) is not used. */
    public R params(String key, File file, String fileName, Object progressCallBack) {
        files.put(key, file);
        fileNames.put(key, fileName);
        return (R) this;
    }

    @Override
    protected Request build(Request.Builder builder, String fullUrl) {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) multipart.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : files.entrySet()) {
                String name = fileNames.get(e.getKey());
                String type = URLConnection.guessContentTypeFromName(name);
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multipart.addFormDataPart(e.getKey(), name, RequestBody.create(mediaType, e.getValue()));
            }
            body = multipart.build();
        } else if (!params.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        } else {
            // POST needs a body; DELETE goes without one.
            body = "POST".equals(method) ? RequestBody.create(null, new byte[0]) : null;
        }
        return builder.url(fullUrl).method(method, body).build();
    }
}
