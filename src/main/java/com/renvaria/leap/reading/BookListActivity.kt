/*
 * Shows recommended books in a three-column grid that pages through the server with a cursor. Each
 * request asks for 20 items and sends starting_after_id once a page exists. Successful results are
 * appended to mBookList, the one list the adapter is built on. Pull-to-refresh resets the cursor
 * and empties the list before fetching again. Load-more sets the cursor to the uid of the last
 * loaded book. Tapping a cell opens BookIntroActivity with that book's uid.
 */
package com.renvaria.leap.reading

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewAdapter
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewSingleTypeProcessor
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewViewHolder
import com.arjinmc.expandrecyclerview.style.RecyclerViewStyleHelper
import com.arjinmc.recyclerviewdecoration.RecyclerViewGridItemDecoration
import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.expand.glidImage
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.reading.model.ReadBook
import com.renvaria.leap.utils.UnitUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.ArrayList

class BookListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {

    /**
     * Same list instance handed to the adapter; it must be created before initBookList runs.
     */
    private lateinit var mBookList: MutableList<ReadBook>
    private lateinit var mBookListAdapter: RecyclerViewAdapter<ReadBook>
    /**
     * uid of the last loaded book, or empty to request the first page.
     */
    private var starting_after_id = ""

    override fun getData() {
        initData()
    }

    override fun getLayoutId(): Int = R.layout.act_book_list

    override fun initView(savedInstanceState: Bundle?) {
        initView()
    }

    /**
     * mBookList is created before initBookList because the adapter constructor takes it.
     */
    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "读物列表"
        mBookList = ArrayList()
        // Three columns per row, separated by transparent 8dp gaps.
        RecyclerViewStyleHelper.toGridView(findViewById(R.id.rv_list), 3)
        findViewById<RecyclerView>(R.id.rv_list)
            .addItemDecoration(
                RecyclerViewGridItemDecoration.Builder(this)
                    .horizontalSpacing(UnitUtil.dip2px(this, 8f))
                    .verticalSpacing(UnitUtil.dip2px(this, 8f))
                    .color(Color.TRANSPARENT)
                    .create()
            )
        initBookList()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableLoadMore(true)
    }

    fun initData() {
         recommendations()
    }

    private fun recommendations() {
        val map = mutableMapOf<String, String>()
        // Page size; the cursor below picks which page comes back.
        map["limit"] = "20"
        // Paging cursor: only sent once a page has been loaded
        if (starting_after_id.isNotBlank()) {
            map["starting_after_id"] = starting_after_id
        }
        HttpRes.requestGet(ApirRequest.recommendations, map, object : CustomCallBack<List<ReadBook>>() {
            override fun onSuccess(mReadingLists: List<ReadBook>) {
                // Both indicators are finished whatever started the request, so neither spinner
                // keeps running.
                findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                // An empty page leaves the list and adapter unchanged.
                if (mReadingLists.isEmpty()) return
                mBookList.addAll(mReadingLists)
                // The adapter is given the whole accumulated list, not just the new page.
                mBookListAdapter.notifyDataChanged(mBookList)
            }
        })
    }

    private fun initBookList() {
        mBookListAdapter = RecyclerViewAdapter(
            this,
            mBookList,
            R.layout.item_book_list,
            object : RecyclerViewSingleTypeProcessor<ReadBook>(){
                override fun onBindViewHolder(
                    holder: RecyclerViewViewHolder?,
                    position: Int,
                    book: ReadBook
                ) {
                    val item_cover = holder?.getView<ImageView>(R.id.iv_cover)
                    val item_title = holder?.getView<TextView>(R.id.item_tv_title)
                    val item_writer = holder?.getView<TextView>(R.id.item_tv_writer)
                    item_cover?.glidImage(book.cover_url)
                    item_title?.text = book.title_zh
                    item_writer?.text = book.author_zh
                    // The listener is attached at each bind, so a reused cell always opens the
                    // book it currently shows.
                    holder?.itemView?.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("uid", book.uid)
                        startActivity(BookIntroActivity::class.java, bundle)
                    }
                }
            }
        )
        findViewById<RecyclerView>(R.id.rv_list).adapter = mBookListAdapter
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, with 20 books whose last uid is "k20", the next request sends
        // starting_after_id=k20; with no books it fetches the first page.
        starting_after_id = if (mBookList.isEmpty()) "" else mBookList.last().uid
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The cursor is cleared and the list emptied before the request, so the first page
        // replaces what was shown once onSuccess appends it.
        starting_after_id = ""
        mBookList.clear()
        initData()
    }
}
