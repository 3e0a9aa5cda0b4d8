// Stand-in for the com.scwang.smartrefresh library (not served by any registry): makes the default footer (set app-wide on SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
