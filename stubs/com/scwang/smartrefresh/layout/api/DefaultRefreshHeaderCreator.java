// Stand-in for the com.scwang.smartrefresh library (not served by any registry): makes the default header (set app-wide on SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
