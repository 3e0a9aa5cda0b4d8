/*
 * Opens a screen from a title and a URL passed as intent extras. startIntent packs both extras,
 * initView puts the title in the header and getData loads the URL in a WebView. The header's left
 * button closes the screen, reaching onLazyClick through BaseActivity's double-tap guard.
 */
package com.renvaria.leap.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.renvaria.leap.R

/**
 * Shows a title in the header and loads a URL in a WebView.
 */
class BaseWebViewActivity : BaseActivity() {

    companion object {
        fun startIntent(context: Context, title: String, url: String) {
            context.startActivity(
                Intent(context, BaseWebViewActivity::class.java).putExtra("title", title).putExtra("url", url)
            )
        }
    }

    override fun getLayoutId() = R.layout.act_web_view

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
    }

    override fun initListeners() {
        findViewById<View>(R.id.header_btn_left).setOnClickListener(this)
    }

    override fun getData() {
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        // A missing url extra loads an empty string rather than passing null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onLazyClick(v: View) {
        if (v.id == R.id.header_btn_left) finish()
    }
}
