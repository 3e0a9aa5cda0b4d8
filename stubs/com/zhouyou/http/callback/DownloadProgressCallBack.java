// Stand-in for the unserved HTTP library's DownloadProgressCallBack: download progress and the saved
// file's path (onComplete); failures go to onError.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {
    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    /** Downloads report through onComplete, not onSuccess. */
    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
    }
}
