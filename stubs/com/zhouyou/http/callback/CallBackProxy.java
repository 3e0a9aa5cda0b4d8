// Stand-in for the unserved HTTP library's CallBackProxy: wraps a CallBack; the envelope class the
// body is parsed into is the first type argument of the (anonymous) subclass.
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;

public abstract class CallBackProxy<T extends ApiResult<R>, R> {
    private final CallBack<R> callBack;

    public CallBackProxy(CallBack<R> callBack) {
        this.callBack = callBack;
    }

    public CallBack<R> getCallBack() {
        return callBack;
    }
}
