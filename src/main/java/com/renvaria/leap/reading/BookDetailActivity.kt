/*
 * Shows a PDF book full-screen, loading it from a local copy in the app's files directory when one
 * exists and otherwise downloading it first. initView reads the URL and title extras, and initData
 * then relies on realUrl already being set. A download shows the loading dialog. Its completion
 * callback passes the saved path to the same renderer used for cached files. The shared
 * loadingDialog is closed on a download error, when the PDF loads or a page fails, and in onStop.
 */
package com.renvaria.leap.reading

import android.os.Bundle
import android.widget.TextView
import com.android.tu.loadingdialog.LoadingDialog
import com.github.barteksc.pdfviewer.PDFView
import com.renvaria.leap.R
import com.renvaria.leap.RootApplication
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.net.HttpRes
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.exception.ApiException
import java.io.File

class BookDetailActivity: BaseActivity() {

    /**
     * Remote address of the PDF; while it stays blank, initData does nothing.
     */
    private var realUrl = ""

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog.Builder(this)
            .setMessage("正在加载，请稍后...")
            .setShowMessage(true)
            .create()
    }

    override fun getData() {
        initData()
    }

    override fun getLayoutId(): Int = R.layout.act_book_detail

    override fun initView(savedInstanceState: Bundle?) {
        realUrl = intent.getStringExtra("url") ?: ""
        val title = intent.getStringExtra("title") ?: ""
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun initData() {
        if (!realUrl.isBlank()) {
            // Cached copies are stored under the last path segment of the URL
            var filePathName: String = realUrl.substring(realUrl.lastIndexOf("/") + 1)
            // If RootApplication.instance is null, root is null and File(null, name) resolves the
            // name against the working directory.
            var root = RootApplication.instance?.filesDir?.absolutePath
            val file = File(root, filePathName)

            if (file.exists()) {
                loadFile(file)
            } else
                loadFile(realUrl, filePathName)
        }
    }

    private fun loadFile(realUrl: String, fileName: String) {
        HttpRes.downLoadFile(realUrl,
            fileName,
            object : DownloadProgressCallBack<String>() {
                override fun onStart() {
                    loadingDialog.show()
                }

                override fun onError(e: ApiException?) {
                    // On failure only the dialog is closed; nothing is rendered.
                    loadingDialog.dismiss()
                }

                override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {

                }

                override fun onComplete(path: String?) {
                    // Downloaded files go through the same rendering path as cached ones.
                    loadFile(File(path))
                }
            })
    }

    private fun loadFile(file: File) {

        // Either outcome, a finished load or a page error, closes the dialog that a download may
        // have opened.
        findViewById<PDFView>(R.id.mPDFView)
            .fromFile(file)
            .defaultPage(0)
            .enableAnnotationRendering(true)
            .onLoad { loadingDialog.dismiss() }
            .spacing(14)
            .onPageError { page, t -> loadingDialog.dismiss() }
            .load()
    }

    /**
     * Keeps the dialog from staying on screen after the activity stops.
     */
    override fun onStop() {
        super.onStop()
        if (loadingDialog.isShowing)
            loadingDialog.dismiss()
    }
}
