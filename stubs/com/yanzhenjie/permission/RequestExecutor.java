// Stand-in for the com.yanzhenjie.permission library (not served by any registry): goes on with (execute) or gives up (cancel)
// a request after its rationale.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
