// Stand-in for the unserved HTTP library's CallClazzProxy: names the data type; the envelope class
// the body is parsed into is the first type argument of the (anonymous) subclass.
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;

import java.lang.reflect.Type;

public abstract class CallClazzProxy<T extends ApiResult<R>, R> {
    private final Type type;

    public CallClazzProxy(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
