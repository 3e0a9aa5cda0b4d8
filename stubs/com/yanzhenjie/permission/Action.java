// Stand-in for the com.yanzhenjie.permission library (not served by any registry): the granted/denied callback.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
