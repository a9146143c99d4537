/*
 * Shows a non-cancellable agreement dialog that fetches an article into a WebView and needs the
 * check icon selected before it confirms. The constructor sets the layout, wires the views in
 * initView, then creates the two loaders in initData. The click handlers read confirmData, which
 * is assigned only after initView, and they work because clicks come after construction. Every
 * show fetches the article for protocolId, and the completion handler fills the title and builds
 * an HTML page. Confirming posts the agreement with the same id.
 */
package com.syrazo.niujia.widget.dialog

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.ArticleEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.core.widget.view._ImageView

/**
 * Protocol "18" and "29" get their own title, check text and button behaviour; any other id gets
 * the title and body loaded from the server, and buttons that decline it or agree to it.
 */
class ProtocolDialog(val curActivity: BaseActivity, val protocolId: String? = "18") : _BaseDialog(curActivity) {

    /**
     * Posts the agreement for protocolId; it is fired from the confirm handlers without waiting
     * for a result.
     */
    private lateinit var confirmData: LoadData<Void>
    /**
     * Fetches the article for protocolId on every show and feeds the title and the WebView.
     */
    private lateinit var loadData: LoadData<ArticleEntity>

    /**
     * The layout must be set before initView looks up views, and the loaders must exist before any
     * button can be clicked.
     */
    init {
        setContentView(R.layout.dialog_protocol)
        initView()
        initData()
    }

    private fun initView() {
        _setBackgroundColor(Color.TRANSPARENT)
        // Neither the back button nor an outside touch closes the dialog, so only the buttons
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // These settings enable scripts, wide-viewport layout and mixed http and https content for
        // the rendered article.
        findViewById<WebView>(R.id.webView).settings.setJavaScriptCanOpenWindowsAutomatically(true)
        findViewById<WebView>(R.id.webView).settings.setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).settings.setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        // The check icon's selected state is the only consent flag that the confirm handlers test.
        findViewById<_ImageView>(R.id.iv_check).setOnClickListener {
            findViewById<_ImageView>(R.id.iv_check).setSelected(!findViewById<_ImageView>(R.id.iv_check).isSelected)
        }
        if (protocolId == "18") {
            findViewById<TextView>(R.id.tv_title).setText("关于部分服务方用户发票开具的通知")
            // The span's listener toggles the same check icon, so tapping the text works like
            // tapping the icon.
            findViewById<TextView>(R.id.tv_check).setText(_Span.newSpan("勾选即代表您已阅读并同意").setOnClickListener(findViewById<TextView>(R.id.tv_check), View.OnClickListener { findViewById<_ImageView>(R.id.iv_check).setSelected(!findViewById<_ImageView>(R.id.iv_check).isSelected) }).append("《关于部分服务方用户发票开具的通知》").setTextColor(Color.parseColor("#5A2F90")).build())
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                if (!findViewById<_ImageView>(R.id.iv_check).isSelected) {
                    curActivity.showToast("请先阅读《关于部分服务方用户发票开具的通知》")
                    return@setOnClickListener
                }
                // After the agreement request is sent, the callback reports code 0 to the listener
                // and the dialog closes.
                confirmData._refreshData("id" to protocolId)
                _callBackListener?.callBack(0, "")
                dismiss()
            }
        } else if (protocolId == "29") {
            findViewById<TextView>(R.id.tv_title).setText("示例商城历史佣金债权债务变更同意书")
            findViewById<TextView>(R.id.tv_check).setText(_Span.newSpan("勾选即代表您已阅读并同意").setOnClickListener(findViewById<TextView>(R.id.tv_check), View.OnClickListener { findViewById<_ImageView>(R.id.iv_check).setSelected(!findViewById<_ImageView>(R.id.iv_check).isSelected) }).append("《示例商城历史佣金债权债务变更同意书》").setTextColor(Color.parseColor("#5A2F90")).build())
            // For protocol 29, declining also finishes the host activity.
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dismiss()
                curActivity.finish()
            }
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                if (!findViewById<_ImageView>(R.id.iv_check).isSelected) {
                    curActivity.showToast("请先阅读《示例商城历史佣金债权债务变更同意书》")
                    return@setOnClickListener
                }
                // Unlike the other branches, protocol 29 calls no callback listener on confirm.
                confirmData._refreshData("id" to protocolId)
                dismiss()
            }
        } else {
            // Any other protocol can be declined, or agreed to once its check is ticked.
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                if (!findViewById<_ImageView>(R.id.iv_check).isSelected) {
                    // The prompt reuses the shown title, which the fetched article sets, so before
                    // loading ends it holds the layout's text.
                    curActivity.showToast("请先阅读《${findViewById<TextView>(R.id.tv_title).text}》")
                    return@setOnClickListener
                }
                confirmData._refreshData("id" to protocolId)
                _callBackListener?.callBack(0, "")
                dismiss()
            }
        }
    }

    private fun initData() {
        confirmData = LoadData(Api.ConfirmAgreeProtocol, curActivity)
        loadData = LoadData(Api.ArticleInfo, curActivity)
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById<WebView>(R.id.webView), loadData) {
            // A missing data payload leaves the dialog unchanged.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                result.data ?: return
                // This runs for every id, so the fetched title also replaces the fixed titles set
                // for 18 and 29.
                findViewById<TextView>(R.id.tv_title).setText(result.data.title)
                val sb = StringBuilder()
                // With contentType 1 the content is inserted as raw HTML; any other type shows
                // only image1 and image2 as img tags.
                if (result.data.contentType == "1") {
                    // The page header fixes the viewport to the device width with no zoom, scales
                    // images to full width and removes the body margin.
                    sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; width:100%;}</style></head><body style=\"margin:0;padding:0\">")
                    sb.append(result.data.content)
                    sb.append("</body></html>")
                } else {
                    sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; width:100%;}</style></head><body style=\"margin:0;padding:0\">")

                    try {
                        if (!result.data.image1.isNullOrBlank()) {
                            // Escaping the URL keeps a quote inside it from ending the src
                            // attribute.
                            sb.append("<img src=\"" + TextUtils.htmlEncode(result.data.image1) + "\">")
                        }
                        if (!result.data.image2.isNullOrBlank()) {
                            sb.append("<img src=\"" + TextUtils.htmlEncode(result.data.image2) + "\">")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    sb.append("</body></html>")
                }
                // The page is loaded with a null base URL as UTF-8 HTML.
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null)
            }
        })
    }

    override fun show() {
        super.show()
        // The article is fetched after super.show, so each time the dialog appears it reloads the
        // title and body.
        loadData._refreshData("id" to protocolId)
    }
}
