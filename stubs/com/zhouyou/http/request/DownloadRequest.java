// Stand-in for the unserved HTTP library's DownloadRequest: GETs the URL and writes the body to
// savePath/saveName (through a temporary file, so a failed download leaves nothing behind),
// reporting update(...) while writing and onComplete(path) at the end, on the main thread.
package com.zhouyou.http.request;

import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    /** The callback must be a DownloadProgressCallBack. */
    @Override
    public <T> Disposable execute(CallBack<T> callBack) {
        final DownloadProgressCallBack<T> progress = (DownloadProgressCallBack<T>) callBack;
        final File target = new File(savePath, saveName);
        progress.onStart();
        return Observable.create((ObservableEmitter<Object> emitter) -> {
            File part = new File(target.getPath() + ".part");
            try (Response response = send(emitter)) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new ApiException(response.code(), "download failed: HTTP " + response.code());
                }
                File dir = target.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                long total = body.contentLength();
                long read = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        emitter.onNext(new long[]{read, total, 0});
                    }
                }
                if (!part.renameTo(target)) throw new IOException("cannot write " + target);
                emitter.onNext(new long[]{read, total, 1});
                emitter.onNext(target.getAbsolutePath());
                emitter.onComplete();
            } catch (Throwable t) {
                part.delete();
                emitter.tryOnError(t); // dropped quietly when the caller has disposed
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object item) {
                        if (item instanceof long[]) {
                            long[] p = (long[]) item;
                            progress.update(p[0], p[1], p[2] == 1);
                        } else {
                            progress.onComplete((String) item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.onError(toApiException(e));
                        progress.onCompleted();
                    }

                    @Override
                    public void onComplete() {
                        progress.onCompleted();
                    }
                });
    }
}
