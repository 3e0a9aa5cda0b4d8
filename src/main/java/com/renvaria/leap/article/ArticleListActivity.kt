/*
 * Shows the user's grading history as a paged list and opens the detail screen for a tapped entry.
 * initView builds the backing list and the adapter that binds each Article. getData and onRefresh
 * reset the cursor and the list, and onLoadMore sets the cursor to the last loaded uid. All three
 * go through text_assessment_history, which appends each page to mArticleList and pushes it to the
 * adapter. Tapping a row fetches its details by uid and forwards them under the same
 * "articleUpdate" key the editing screen uses.
 */
package com.renvaria.leap.article

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.arjinmc.expandrecyclerview.adapter.RecyclerViewAdapter
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewSingleTypeProcessor
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewViewHolder
import com.arjinmc.expandrecyclerview.style.RecyclerViewStyleHelper
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.renvaria.leap.R
import com.renvaria.leap.article.model.Article
import com.renvaria.leap.article.model.ArticleDetails
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.utils.UnitUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.act_article_list.*

class ArticleListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {
    // One list is shared by the adapter and the paging code. It is cleared in place rather than
    // replaced, so the adapter keeps the same reference.
    private lateinit var mArticleList: MutableList<Article>
    private lateinit var mListAdapter: RecyclerViewAdapter<Article>
    // Paging cursor: empty for the first page, otherwise the uid of the last item already shown.
    private var starting_after_id: String = ""
    override fun getLayoutId(): Int = R.layout.act_article_list

    override fun initListeners() {
        super.initListeners()
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(true)

    }

    override fun getData() {
        initData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initView()
        tv_title.text = "英文写作"
    }

    fun initView() {
        mArticleList = ArrayList()
        RecyclerViewStyleHelper.toLinearLayout(rv_list, RecyclerView.VERTICAL)
        rv_list.addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(this).margin(
                UnitUtil.dip2px(this, 8f)
            ).create()
        )
        // The adapter is created here, so initView has to run before getData or any refresh
        // touches mListAdapter.
        initArticle()
    }

    fun initData() {
        starting_after_id = ""
        mArticleList.clear()
        text_assessment_history()
    }

    private fun initArticle() {
        mListAdapter = RecyclerViewAdapter<Article>(
            this,
            mArticleList,
            R.layout.item_article_list,
            object : RecyclerViewSingleTypeProcessor<Article>() {
                override fun onBindViewHolder(
                    holder: RecyclerViewViewHolder?,
                    position: Int,
                    article: Article
                ) {
                    var tv_content: TextView? =holder?.getView(R.id.tv_content)
                    var tv_date: TextView? =holder?.getView(R.id.tv_date)
                    var tv_statics: TextView? =holder?.getView(R.id.tv_statics)
                    tv_content?.text =article.short_text
                    tv_date?.text =article.created_at
                    // The score is shown as "score/max", with the score part styled by
                    // getStaticsFormat.
                    tv_statics?.text =getStaticsFormat(article.score,article.max_score)
                    holder?.itemView?.setOnClickListener {
                        getDetail(article.uid)
                    }
                }

            })

        rv_list.adapter = mListAdapter
    }

    private fun getDetail(uid: String) {
        // The uid is appended directly to the history path to address a single record.
        HttpRes.requestGet("${ApirRequest.text_assessment_history_id}$uid",null,object : CustomCallBack<ArticleDetails>() {
            override fun onSuccess(articleDetails: ArticleDetails) {
                var bundle =Bundle()
                bundle.putSerializable("articleUpdate", articleDetails.details)
                startActivity(ArticleDetailActivity().javaClass, bundle)
            }
        })
    }

    // Colours and enlarges the text before the first slash. Example: "85" and "100" give "85/100"
    // with symbolIndex 2, so both spans cover only "85".
    private fun getStaticsFormat(sc1: String, sc2: String): SpannableString {
        val string: SpannableString = SpannableString("$sc1/$sc2")
        val symbolIndex = string.indexOf("/")
        string.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme)),
            0, symbolIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        string.setSpan(
            RelativeSizeSpan(1.5f), 0, symbolIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return string
    }

    private fun text_assessment_history() {

        val headers = LinkedHashMap<String, String>()
        // Page size is 20, and the cursor entry is added only after the first page.
        headers["limit"] = "20"
        if (starting_after_id.isNotBlank())
            headers["starting_after_id"] = starting_after_id
        HttpRes.requestGet(ApirRequest.text_assessment_history, headers, object :
            CustomCallBack<List<Article>>() {
            override fun onSuccess(mArticleLists: List<Article>) {
                // Both indicators are finished on every success because the same callback serves
                // refresh and load more.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // An empty page leaves both the list and the adapter untouched.
                if (mArticleLists.isEmpty())
                    return
                mArticleList.addAll(mArticleLists)
                mListAdapter.notifyDataChanged(mArticleList)
            }

        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The cursor is taken before the request so the next page starts after the last row. An
        // empty list falls back to requesting the first page.
        starting_after_id = if (mArticleList.isNullOrEmpty()) "" else mArticleList.last().uid
        text_assessment_history()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        starting_after_id = ""
        mArticleList.clear()
        text_assessment_history()
    }
}
