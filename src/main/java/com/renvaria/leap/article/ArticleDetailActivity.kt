/*
 * Shows a scored essay from an ArticleUpdate passed in the launching intent: a total score,
 * per-dimension score bars, and the essay text with tappable highlighted ranges. BaseActivity
 * drives the calls: initView builds the explanation popup and lets tv_content pass taps to spans,
 * then getData reads the intent extra and setViewData fills the views, so the popup exists before
 * any span can be tapped. Error annotations record their ranges as "start_end" strings, so later
 * "advanced" annotations whose start falls inside one are not highlighted. Tapping tv_right opens
 * ArticleHandWriteActivity with the essay text and closes this screen.
 */
package com.renvaria.leap.article

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.renvaria.leap.R
import com.renvaria.leap.article.model.ArticleUpdate
import com.renvaria.leap.article.widget.ArticalClickableSpan
import com.renvaria.leap.article.widget.ArticleExplainPopupWindow
import com.renvaria.leap.base.BaseActivity
import com.zhouyou.http.utils.HttpLog

class ArticleDetailActivity : BaseActivity() {

    /**
     * One popup shared by every span listener; it is built once in initView and its content is
     * replaced on each tap.
     */
    internal lateinit var mArticleExpainPop: ArticleExplainPopupWindow
    /**
     * Set from the intent in initData; setViewData reads it null-safely, falling back to 0 or "0"
     * for missing scores.
     */
    private var articleUpdate: ArticleUpdate? = null
    override fun initView(savedInstanceState: Bundle?) {
        initView()

    }

    /**
     * LinkMovementMethod is what lets clickable spans on tv_content receive taps, and the
     * transparent highlight color keeps a tapped range from being tinted.
     */
    fun initView() {
        mArticleExpainPop = ArticleExplainPopupWindow(this@ArticleDetailActivity)
        findViewById<TextView>(R.id.tv_content)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_content)?.highlightColor =
            ContextCompat.getColor(this@ArticleDetailActivity, R.color.transparent)

    }

    override fun initListeners() {
        super.initListeners()
        // This activity is the listener, so the click arrives in onLazyClick.
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
    }

    override fun getData() {
        initData()
    }

    /**
     * Sets the header texts, then reads the extra under key "articleUpdate"; setViewData depends
     * on it, so this order is needed.
     */
    fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "英文写作"
        findViewById<TextView>(R.id.tv_right).text = "重新编辑"

        articleUpdate = intent.getSerializableExtra("articleUpdate") as ArticleUpdate

        setViewData()
    }

    private fun setViewData() {
        // Hidden first on each call, so the coherence and relevance rows show only when
        // student_level is above 9: level 10 shows them, while level 9 or a null level (taken as
        // 0) does not.
        findViewById<ConstraintLayout>(R.id.constar_grade_12).visibility = View.GONE
        if ((articleUpdate?.student_level ?: 0) > 9) {
            findViewById<ConstraintLayout>(R.id.constar_grade_12).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_continuity_score).text =
                "${articleUpdate?.score_coherence}/${articleUpdate?.score_max_coherence}"
            findViewById<ProgressBar>(R.id.pb_continuity_score).max = articleUpdate?.score_max_coherence ?: 0
            // score_coherence is text, so it is parsed with toInt, using "0" when null; a missing
            // maximum also falls back to 0.
            findViewById<ProgressBar>(R.id.pb_continuity_score).progress =
                (articleUpdate?.score_coherence ?: "0").toInt()


            findViewById<TextView>(R.id.tv_relevance_rate).text =
                "${articleUpdate?.score_relevance}/${articleUpdate?.score_max_relevance}"
            findViewById<ProgressBar>(R.id.pb_relevance_rate).max = articleUpdate?.score_max_relevance ?: 0
            // Unlike the coherence, content and correctness scores, relevance is assigned directly
            // without parsing.
            findViewById<ProgressBar>(R.id.pb_relevance_rate).progress =
                articleUpdate?.score_relevance ?: 0
        }
        // The total, content, correctness and structure rows are filled for every level.
        findViewById<TextView>(R.id.tv_total).text = "总分:${articleUpdate?.score_max_total}分"
        findViewById<TextView>(R.id.tv_score).text = "${articleUpdate?.score_total}"
        findViewById<TextView>(R.id.tv_content_score).text =
            "${articleUpdate?.score_contents}/${articleUpdate?.score_max_contents}"
        findViewById<ProgressBar>(R.id.pb_content_score).max = articleUpdate?.score_max_contents ?: 0
        findViewById<ProgressBar>(R.id.pb_content_score).progress =
            (articleUpdate?.score_contents ?: "0").toInt()

        findViewById<TextView>(R.id.tv_correct_rate).text =
            "${articleUpdate?.score_correctness}/${articleUpdate?.score_max_correctness}"
        findViewById<ProgressBar>(R.id.pb_correct_rate).max = articleUpdate?.score_max_correctness ?: 0
        findViewById<ProgressBar>(R.id.pb_correct_rate).progress =
            (articleUpdate?.score_correctness ?: "0").toInt()

        findViewById<TextView>(R.id.tv_readable).text =
            "${articleUpdate?.score_structure}/${articleUpdate?.score_max_structure}"
        findViewById<ProgressBar>(R.id.pb_readable).max = articleUpdate?.score_max_structure ?: 0
        findViewById<ProgressBar>(R.id.pb_readable).progress = articleUpdate?.score_structure ?: 0

        // Spans are built only for non-blank text; otherwise tv_content is left unchanged.
        articleUpdate?.text?.takeIf { it.isNotBlank() }?.let {
            val language = SpannableString(it)
            val sentences = articleUpdate?.sentences


            // Each error range is kept as "start_end", for example "5_12", for the overlap test in
            // the advanced branch.
            val errorSpanList = ArrayList<String>()
            if (!sentences.isNullOrEmpty())
                for (sentence in sentences) {
                    val annotations = sentence.annotations
                    if (annotations.isNullOrEmpty()) continue
                    for (j in annotations.indices) {
                        val annotations_child = annotations[j]
                        // annotations_zh is read at the same index j as annotations, pairing each
                        // annotation with its explanation entry.
                        val anno = sentence.annotations_zh[j]
                        if (annotations_child.type.equals("error")) {
                            HttpLog.d("$j,文章错误：" + "开始" + annotations_child.start + ",结束" + annotations_child.end)
                            errorSpanList.add("${annotations_child.start}_${annotations_child.end}")
                            // Error spans pass 1 as the second argument, and highlight spans below
                            // pass 0.
                            val span = ArticalClickableSpan(this@ArticleDetailActivity, 1,
                                this@ArticleDetailActivity,
                                object : ArticalClickableSpan.OnTouchPositionListener {
                                    override fun onTouch(x: Int, y: Int) {
                                        // Adds one line per span of anno, each listing its
                                        // corrections comma-separated; corrections ["is","was"]
                                        // give "\n改成：is,was".
                                        val annotations_correction = StringBuffer()
                                        for (anno_chile in anno.spans) {
                                            annotations_correction.append("\n改成：")
                                            val correction = anno_chile.correction
                                            for (k in correction.indices) {
                                                annotations_correction.append(correction[k])
                                                if (k < (correction.size - 1)) {
                                                    annotations_correction.append(",")
                                                }
                                            }
                                        }


                                        val content =
                                            anno.category + "：" + anno.description + "\n" + anno.type + "：" + anno.subcategory + annotations_correction
                                        mArticleExpainPop.setContent(content)
                                        mArticleExpainPop.show(findViewById<TextView>(R.id.tv_content), x, y)

                                    }
                                })
                            // SPAN_EXCLUSIVE_EXCLUSIVE covers start up to but not including end,
                            // and the span does not grow when text is inserted at either edge.
                            language.setSpan(
                                span,
                                annotations_child.start,
                                annotations_child.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } else if (annotations_child.type.equals("advanced")) {
                            //同意高亮，需要提醒是亮点
                            val lightSpotStart = annotations_child.start
                            // A highlight is dropped only if its start lies inside an already
                            // recorded error, with both bounds inclusive. For error "5_12",
                            // highlights starting at 5 through 12 are dropped, while one starting
                            // at 4 is kept even if it runs into the error. Only errors seen
                            // earlier in the loop are checked.
                            var isError = false
                            for (errorRange in errorSpanList) {
                                val split = errorRange.split("_")
                                if (split[0].toInt() <= lightSpotStart && lightSpotStart <= split[1].toInt()) {
                                    isError = true
                                    break
                                }
                            }
                            if (!isError) {
                                //当前高亮区域与错误没有交叉
                                val span = ArticalClickableSpan(this@ArticleDetailActivity, 0,
                                    this@ArticleDetailActivity,
                                    object : ArticalClickableSpan.OnTouchPositionListener {
                                        override fun onTouch(x: Int, y: Int) {
                                            // Same popup layout as for errors, but with ASCII
                                            // colons and no correction lines.
                                            val content = anno.category + ":" + anno.description + "\n" + anno.type + ":" + anno.subcategory
                                            mArticleExpainPop.setContent(content)
                                            mArticleExpainPop.show(findViewById<TextView>(R.id.tv_content), x, y)

                                        }
                                    })
                                language.setSpan(
                                    span,
                                    annotations_child.start,
                                    annotations_child.end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                    }
                }
            // Assigned once, after every span has been attached.
            findViewById<TextView>(R.id.tv_content).text = language
        }

    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when (v.id) {
            R.id.tv_right -> {
                val bundle = Bundle()
                // Passes an edit flag under "isEndit" and the essay text under "ArticleText" to
                // the editor.
                bundle.putBoolean("isEndit", true)
                bundle.putString("ArticleText", articleUpdate?.text)
                startActivity(ArticleHandWriteActivity::class.java, bundle)
                // Closing here means backing out of the editor does not return to this screen.
                finish()
            }
        }
    }

    /**
     * Supplies the layout that BaseActivity inflates, which holds every view id looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.act_article_detail
    }
}
