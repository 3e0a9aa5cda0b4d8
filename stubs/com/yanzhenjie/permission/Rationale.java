// Stand-in for the com.yanzhenjie.permission library (not served by any registry): explains a request before it is made.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
