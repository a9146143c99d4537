/*
 * Fetches one article by id, renders it in a web view, and offers a confirm button that returns
 * RESULT_OK to the caller. onCreate reads the extras, builds the views and the countdown in
 * initView, then sends the request in initRequest. When the request completes, initData reveals
 * the bottom bar, starts the countdown on the button label and builds an HTML page from the
 * article. The timer is created before the request is sent, so it exists when initData starts it
 * and when onDestroy cancels it.
 */
package com.syrazo.niujia.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.ArticleEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._WebView

class ReadWebActivity : BaseActivity() {


    private var title: String? = null
    private var articleId: String? = null

    /**
     * Created in initView; as a lateinit it must not be used before onCreate reaches that call.
     */
    private lateinit var timer: CountDownTimer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_read)

        title = intent?.getStringExtra(Intent.EXTRA_TITLE)
        articleId = intent?.getStringExtra("EXTRA-ID")

        initView()

        initRequest()
    }

    private fun initView() {

        findViewById<TextView>(R.id.tv_titleBar_title).text = title
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Runs for 15 s, ticking about once a second; onFinish enables the button and drops the
        // seconds suffix from its label.
        timer = object : CountDownTimer(15000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                findViewById<TextView>(R.id.tv_confirm).text = "我已阅读"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, truncated by integer division: 14500 ms shows as (14).
                findViewById<TextView>(R.id.tv_confirm).text = "我已阅读(${millisUntilFinished / 1000})"
            }

        }

    }

    private fun initRequest() {
        val articleData = LoadData<ArticleEntity>(Api.ArticleInfo, this)
        // The listener is registered before the request is sent, so the completion reaches
        // initData.
        articleData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById(R.id.webView), articleData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                initData(result.data)
            }
        })
        // Starts the request with articleId as the id parameter.
        articleData._refreshData("id" to articleId)
    }

    fun initData(data: ArticleEntity) {

        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
        timer.start()

        val html = StringBuilder()

        // Type "1" wraps the article's own HTML and caps images at the screen width; every other
        // type shows up to two images stretched to full width, skipping any that are null or
        // blank.
        if (data.contentType == "1") {
            html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
            html.append("<style>img { height: auto; width: auto; max-width:100%;}</style></head>")
            html.append("<body style=\"margin:0;padding:0\">")
            html.append(data.content)
            html.append("</body></html>")
        } else {
            html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
            html.append("<style>img { height: auto; width: auto; width:100%;}</style></head>")
            html.append("<body style=\"margin:0;padding:0\">")
            try {
                if (!data.image1.isNullOrBlank()) {
                    html.append("<img src=\"${data.image1}\">")
                }
                if (!data.image2.isNullOrBlank()) {
                    html.append("<img src=\"${data.image2}\">")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            html.append("</body></html>")
        }

        // The page is passed in as a string rather than fetched from a URL.
        findViewById<_WebView>(R.id.webView).loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Reported back to the launching activity before the screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }


}
