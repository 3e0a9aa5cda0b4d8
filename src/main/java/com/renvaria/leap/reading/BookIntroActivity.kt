/*
 * Loads one book by the uid passed in the intent, fills the cover, title, author and description
 * views, and keeps the result for the read button. Tapping read opens PDF content in
 * BookDetailActivity and any other content URL in the web view activity. The stored book is set
 * only when the request succeeds, so the button is guarded until then.
 */
package com.renvaria.leap.reading

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.base.BaseWebViewActivity
import com.renvaria.leap.expand.glidImage
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.reading.model.ReadBook

class BookIntroActivity: BaseActivity() {

    /**
     * Book id from the intent extra; if missing it is empty and the request path ends in "/".
     */
    private var uid: String = ""

    /**
     * Assigned only in onSuccess, so it stays uninitialised if the request never succeeds.
     */
    lateinit var readBook: ReadBook

    override fun getData() {
        initData()
    }

    override fun getLayoutId(): Int = R.layout.act_book_intro

    override fun initView(savedInstanceState: Bundle?) {
        uid = intent.getStringExtra("uid") ?: ""
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<Button>(R.id.btn_read).setOnClickListener(this)
    }

    fun initData() {
        // Request path is the recommendations_uid base followed by "/" and the uid.
        HttpRes.requestGet("${ApirRequest.recommendations_uid}/$uid", null, object : CustomCallBack<ReadBook>() {
            override fun onSuccess(mReadBook: ReadBook) {
                findViewById<TextView>(R.id.tv_title).text = mReadBook.title_zh
                findViewById<RoundedImageView>(R.id.iv_cover).glidImage(mReadBook.cover_url)
                findViewById<TextView>(R.id.tv_title_t).text = mReadBook.title_zh
                findViewById<TextView>(R.id.tv_writer).text = mReadBook.author_zh
                // Chinese description first, then a blank line, then the other description.
                findViewById<TextView>(R.id.tv_intro).text = "${mReadBook.description_zh}\n\n" + mReadBook.description
                readBook = mReadBook
            }
        })
    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when(v.id) {
            R.id.btn_read -> {
                // Nothing to read until the book has loaded.
                if (!::readBook.isInitialized) return
                // The match ignores case, so both "x.pdf" and "x.PDF" open in the PDF viewer.
                if (readBook.content_url.endsWith(".pdf", ignoreCase = true)) {
                    val bundle = Bundle()
                    bundle.putString("url", readBook.content_url)
                    // The title passed on comes from title, while this screen shows title_zh.
                    bundle.putString("title", readBook.title)
                    startActivity(BookDetailActivity().javaClass, bundle)
                } else {
                    BaseWebViewActivity.startIntent(this, readBook.title.toString(), readBook.content_url)
                }
            }
        }
    }

}
