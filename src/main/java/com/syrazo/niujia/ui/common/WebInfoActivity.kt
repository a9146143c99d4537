/*
 * Shows one article: it reads an id from the launching intent, configures the WebView, then
 * requests the article and fills in the title, date and HTML body when the response arrives.
 * initView runs before initRequest, so JavaScript and the client are set before any content can be
 * loaded.
 */
package com.syrazo.niujia.ui.common

import android.os.Bundle
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.ArticleMsgEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._WebView

class WebInfoActivity : BaseActivity() {

	private var id: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_web_info)

		// May be null when the extra is absent, and it is still sent as the id request parameter.
		id = intent?.getStringExtra("EXTRA-ID")

		initView()
		initRequest()
	}

	private fun initView(){
		findViewById<_WebView>(R.id.webView).settings.javaScriptEnabled = true
		findViewById<_WebView>(R.id.webView).webViewClient = _WebView._WebViewClient()
	}

	private fun initRequest() {
		LoadData<ArticleMsgEntity>(Api.ArticleMsgInfo, this).apply {
			_setOnLoadingListener(object : LoadingHelper<ArticleMsgEntity>(findViewById<NestedScrollView>(R.id.layout_context), this) {
				override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleMsgEntity>) {
					// A null data field leaves the title, date and web view untouched.
					result.data?.let { entity ->
						this@WebInfoActivity.findViewById<TextView>(R.id.tv_title).text = entity.msgTitle
						this@WebInfoActivity.findViewById<TextView>(R.id.tv_date).text  = entity.showTime
						val content = entity.msgContent
						// The body fragment is wrapped in a page with a fixed-scale, device-width
						// viewport and zero body margin, and it is loaded with no base URL.
						this@WebInfoActivity.findViewById<_WebView>(R.id.webView).loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" " +
								"content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>" +
								"</head><body style=\"margin:0;padding:0\">${content}</body></html>",
								"text/html", "UTF-8", null)
					}
				}
			})
			_refreshData("id" to id)
		}
	}
}
