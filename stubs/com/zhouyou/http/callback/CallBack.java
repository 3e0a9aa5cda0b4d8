// Stand-in for the unserved HTTP library's CallBack: request outcome, delivered on the main thread
// in the order onStart, onSuccess or onError, onCompleted.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
