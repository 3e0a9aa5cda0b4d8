package com.renvaria.leap.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * A frame around one RecyclerView (see [getContentView]) that asks for more items when its end is
 * visible. The load-more listener is called once; it is called again only after
 * [onRefreshComplete], and never while load-more is disabled or the list is empty. The end is
 * checked after every scroll and layout, in the layout manager's scroll direction.
 */
class RefreshRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val recyclerView = RecyclerView(context)
    private var onLoadMore: (() -> Unit)? = null
    private var loadMoreEnable = true
    private var loading = false

    init {
        addView(
            recyclerView,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                checkLoadMore()
            }

            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) checkLoadMore()
            }
        })
    }

    fun getContentView(): RecyclerView = recyclerView

    /** This view has no pull-to-refresh of its own, so there is nothing to switch. */
    @Suppress("UNUSED_PARAMETER")
    fun setRefreshEnable(enable: Boolean) {
    }

    fun setLoadMoreEnable(enable: Boolean) {
        loadMoreEnable = enable
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    /** Ends the refresh or load-more in progress, so reaching the end loads again. */
    fun onRefreshComplete() {
        loading = false
    }

    private fun checkLoadMore() {
        val listener = onLoadMore ?: return
        if (!loadMoreEnable || loading) return
        val lm = recyclerView.layoutManager ?: return
        if ((recyclerView.adapter?.itemCount ?: 0) == 0) return
        val atEnd = if (lm.canScrollHorizontally()) {
            !recyclerView.canScrollHorizontally(1)
        } else {
            !recyclerView.canScrollVertically(1)
        }
        if (atEnd) {
            loading = true
            listener()
        }
    }
}
