// Stand-in for the unserved HTTP library's SimpleCallBack: a CallBack with empty start/complete.
package com.zhouyou.http.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }
}
