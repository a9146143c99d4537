/*
 * Hosts a web view that runs in one of three modes chosen by an intent extra: load a URL directly,
 * or fetch an article or a material record by id and render it as generated HTML. onCreate reads
 * the extras, configures the web view in initView, then branches on the mode. Each request method
 * registers its completion listener before sending the request, and builds the page only when the
 * response carries data. A mode string that matches none of the constants leaves the page empty.
 */
package com.syrazo.niujia.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.ArticleEntity
import com.syrazo.niujia.entity.ArticleMaterialEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.widget.TitleBarView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._WebView

class WebActivity : BaseActivity() {

    /**
     * Values accepted for the mode extra; MODE_WEB is also used when the extra is absent.
     */
    companion object {
        /**
         * 网页模式
         */
        const val MODE_WEB = "web"

        /**
         * 文章模式
         */
        const val MODE_ARTICLE = "article"

        /**
         * 素材模式
         */
        const val MODE_MATERIAL = "material"
    }

    /**
     * Assigned once in onCreate, before anything reads it.
     */
    private lateinit var mode: String

    private var title: String? = null
    private var url: String? = null

    /**
     * Read from the intent only in the article and material modes, so it stays null in web mode.
     */
    private var articleId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        mode = intent?.getStringExtra("ASDA") ?: MODE_WEB
        title = intent?.getStringExtra(Intent.EXTRA_TITLE)
        url = intent?.getStringExtra("SFSAFAFS")

        // Runs before any branch loads content, so the settings and client apply to the first
        // load.
        initView()


        when (mode) {

            MODE_WEB -> {
                if (!title.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_titleBar_title).text = title
                }
                // A missing or blank URL is replaced by a fixed fallback address, so loadUrl
                // always receives a value and the !! below cannot fail.
                if (url.isNullOrBlank()) {
                    url = "https://www.baidu.com"
                }
                findViewById<_WebView>(R.id.webView).loadUrl(url!!)
            }

            MODE_ARTICLE -> {
                articleId = intent?.getStringExtra("EXTRA-ID")
                // Articles with id "1" or "2" hide the standard title bar and show layout_title2
                // instead; the title text is still set afterwards.
                if (articleId == "1" || articleId == "2") {
                    findViewById<TitleBarView>(R.id.layout_title).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layout_title2).visibility = View.VISIBLE
                }
                if (!title.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_titleBar_title).text = title
                }
                initArticleRequest()
            }

            MODE_MATERIAL -> {
                if (!title.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_titleBar_title).text = title
                }
                articleId = intent?.getStringExtra("EXTRA-ID")
                initMaterialRequest()
            }
        }

    }

    private fun initArticleRequest() {
        val articleData = LoadData<ArticleEntity>(Api.ArticleInfo, this)
        articleData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById(R.id.webView), articleData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {

                // A response without data leaves the web view unchanged.
                result.data?.let { data ->

                    val html = StringBuilder()

                    // Types "1" and "3" both wrap the article's HTML body, but "1" only caps
                    // images at the screen width while "3" stretches them to full width. Any other
                    // type shows image1 and image2, each only if it is not blank.
                    if (data.contentType == "1") {
                        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
                        html.append("<style>img { height: auto; width: auto; max-width:100%;}</style></head>")
                        html.append("<body style=\"margin:0;padding:0\">")
                        html.append(result.data.content)
                        html.append("</body></html>")
                    } else if (data.contentType == "3") {
                        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
                        html.append("<style>img { height: auto; width: auto; width:100%;}</style></head>")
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
                    findViewById<_WebView>(R.id.webView).loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
                }
            }
        })
        articleData._refreshData("id" to articleId)
    }

    private fun initMaterialRequest() {
        val materialData = LoadData<ArticleMaterialEntity>(Api.ArticleMaterialInfo, this)
        materialData._setOnLoadingListener(object : LoadingHelper<ArticleMaterialEntity>(findViewById(R.id.webView), materialData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleMaterialEntity>) {

                result.data?.let { data ->

                    if (data.contentType == "2") {


                        // Material type "2" renders only images, each stretched to full width.
                        val html = StringBuilder()


                        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>")
                        html.append("<style>img { height: auto; width: auto; width:100%;}</style></head>")
                        html.append("<body style=\"margin:0;padding:0\">")

                        // materialImages is read as a comma-separated list, so "a.jpg,b.jpg"
                        // yields two img tags; a null value leaves the body empty.
                        data.materialImages?.split(",")?.forEach {

                            html.append("<img src=\"${it}\">")
                        }
                        html.append("</body></html>")

                        findViewById<_WebView>(R.id.webView).loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)

                    } else {

                        // Every other material type wraps materialContent as HTML, with images
                        // capped at the screen width rather than stretched.
                        val content = result.data.materialContent
                        val html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"+
                                "<style>img { height: auto; width: auto; max-width:100%;}</style></head><body style=\"margin:0;padding:0\">${content}</body></html>"

                        findViewById<_WebView>(R.id.webView).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                    }
                }
            }
        })
        // Starts the request with articleId as the id parameter; the listener above handles the
        // reply.
        materialData._refreshData("id" to articleId)
    }


    private fun initView() {
        // JavaScript is enabled for loaded pages, and file access from the web view is switched
        // off.
        findViewById<_WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<_WebView>(R.id.webView).webViewClient = _WebView._WebViewClient()
        findViewById<_WebView>(R.id.webView).settings.allowFileAccess = false
        // Returning true marks every long press as handled, so the web view's default long-press
        // behaviour does not run.
        findViewById<_WebView>(R.id.webView).setOnLongClickListener {
            true
        }
    }

}
