/*
 * Lets the user type or edit English text and submits it for grading. The text can be prefilled
 * from an OCR result or from an earlier article. initView reads the mode flags from the intent,
 * then getData uses them to show the OCR hint views and fill the editor. The confirm button calls
 * confimWrite, which posts the text as JSON with a bearer token while a loading dialog is shown.
 * On success it opens ArticleDetailActivity with the result and closes this screen.
 */
package com.renvaria.leap.article

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.android.tu.loadingdialog.LoadingDialog
import com.hjq.toast.ToastUtils
import com.renvaria.leap.R
import com.renvaria.leap.article.model.ArticleUpdate
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.expand.getToken
import com.renvaria.leap.expand.getUser
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.CustomPostRequest
import com.renvaria.leap.net.requestData.ArticleHandWrite
import com.renvaria.leap.utils.GsonUtils
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.act_article_hand_write.*

class ArticleHandWriteActivity : BaseActivity() {
    // Set from intent extras in initView and read by getData, so initView must run before getData.
    // OCR mode takes precedence when both flags are true.
    var isEndit = false
    var isOcr = false
    private val loadingDialog by lazy {
        LoadingDialog.Builder(this).setMessage("正在批改中，请稍后...").setShowMessage(true).create()
    }
    // Keeps its initial value unless the screen was opened in OCR mode; it is sent with every
    // grading request either way.
    private var ocr_record_uid: String = ""
    override fun getLayoutId(): Int = R.layout.act_article_hand_write

    override fun getData() {
        // Both views are hidden by default and shown again only in OCR mode.
        tv_t.visibility = View.GONE
        tv_des.visibility = View.GONE
        if (isOcr) {
            tv_t.visibility = View.VISIBLE
            tv_des.visibility = View.VISIBLE
            ocr_record_uid = intent.getStringExtra("ocr_record_uid") ?: ""
            val text = intent.getStringExtra("text") ?: ""
            et_content.setText(text)
        } else if (isEndit) {
            var text = intent.getStringExtra("ArticleText")
            et_content.setText(text)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        initView()
        tv_title.text = "英文写作"
    }

    fun initView() {
        isEndit = intent.getBooleanExtra("isEndit", false)
        isOcr = intent.getBooleanExtra("isOcr", false)
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when (v.id) {
            R.id.btn_confirm -> {
                confimWrite()
            }
        }
    }

    private fun confimWrite() {
        var  text = et_content.text.toString()
        if (text.isBlank()){
            ToastUtils.show("请输入文章")
            return
        }
        // The check avoids calling show on a dialog that is already visible after repeated taps.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
        val write = ArticleHandWrite(
            "en",
            getUser().en_grade_cn,
            ocr_record_uid,
            text
        )

        val s = GsonUtils.toJson(write)
        CustomPostRequest(ApirRequest.assess_text)
            .headers(ApirRequest.Common.ACCESSTOKEN, "Bearer ${getToken()}")
            .cacheKey(ApirRequest.assess_text)
            .accessToken(true)
            .connectTimeout(12000)
            .writeTimeOut(12000)
            .readTimeOut(12000)
            .upJson(s).execute(object : CustomCallBack<ArticleUpdate>() {
                override fun onSuccess(articleUpdate: ArticleUpdate) {
                    loadingDialog.dismiss()
                    var bundle =Bundle()
                    // Replaces the text in the server's response with the text just submitted
                    // before passing the result on.
                    articleUpdate.text =text
                    bundle.putSerializable("articleUpdate", articleUpdate)
                    startActivity(ArticleDetailActivity().javaClass, bundle)
                    // Finishing removes the editor from the back stack, so going back from the
                    // detail screen skips it.
                    finish()
                }

                override fun onError(e: ApiException) {
                    // The dialog is dismissed before delegating so it does not stay up after a
                    // failure.
                    loadingDialog.dismiss()
                    super.onError(e)
                }

            })
    }

    override fun onPause() {
        super.onPause()
        // The request is not cancelled here, so a later success can still open the detail screen.
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }
}
