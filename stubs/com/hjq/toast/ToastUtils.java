// Stand-in for the com.hjq.toast library's ToastUtils (not served by any registry): plain android.widget.Toast
// shown on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApp;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApp = application;
    }

    public static void show(int stringRes) {
        if (sApp != null) show(sApp.getString(stringRes));
    }

    public static void show(final CharSequence text) {
        // Before init this stub shows nothing, unlike ToastUtils, which throws an
        // IllegalStateException.
        if (sApp == null || text == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApp, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sApp, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
