// Stand-in for the com.scwang.smartrefresh library's SmartRefreshLayout (not served by any registry): a
// SwipeRefreshLayout whose pull-down calls OnRefreshListener, and whose inner RecyclerView, once it cannot
// scroll further down, calls OnLoadMoreListener once until finishLoadMore(). It shows the built-in spinner;
// the app-wide header/footer creators are kept but not drawn. Put the RecyclerView as its single child.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    /**
     * Nothing in this stub ever calls the stored creators, unlike SmartRefreshLayout, which builds
     * its header and footer from them when the layout supplies none of its own.
     */
    static DefaultRefreshHeaderCreator sHeaderCreator;
    static DefaultRefreshFooterCreator sFooterCreator;

    // Fully qualified: the simple name would be SwipeRefreshLayout's own inherited OnRefreshListener.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshEnabled && refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
        setEnabled(enabled);
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void finishLoadMore() {
        // This only clears the flag that blocks further load-more calls, and no footer is shown or
        // hidden here, unlike SmartRefreshLayout, whose finishLoadMore also ends the footer's
        // loading state.
        loadingMore = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView list = findList(this);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    if (dy >= 0) checkLoadMore(rv);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                    // A drag or fling at the end moves nothing, so onScrolled is not called for it.
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) checkLoadMore(rv);
                }
            });
        }
    }

    private void checkLoadMore(RecyclerView rv) {
        if (!loadMoreEnabled || loadingMore || loadMoreListener == null || isRefreshing()) return;
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || rv.canScrollVertically(1)) return;
        loadingMore = true;
        loadMoreListener.onLoadMore(this);
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) return (RecyclerView) child;
            if (child instanceof ViewGroup) {
                RecyclerView found = findList((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}
