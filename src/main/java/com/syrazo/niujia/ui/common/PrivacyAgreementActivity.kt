/*
 * Shows the privacy agreement sentence with two tappable document titles and two buttons. Confirm
 * stores the consent flag, runs the app's setup that waits for consent, returns RESULT_OK and
 * closes. Cancel closes without setting a result, so the caller gets RESULT_CANCELED, which is
 * what back does as well.
 */
package com.syrazo.niujia.ui.common

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia._app
import com.syrazo.niujia.base.BaseActivity
import com.selsaza.core.utils._Span

/**
 * 首次启动的隐私协议：同意后记录并启动依赖同意的服务，返回 RESULT_OK；不同意或返回则不带 OK 结束
 */
class PrivacyAgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_agreement)
        val content = findViewById<TextView>(R.id.tv_content)
        // Each bracketed title gets its own colour and a click handler bound to this TextView; the
        // text between and after them stays plain.
        content.text = _Span.newSpan("欢迎使用！在使用前，请您仔细阅读")
            .append("《平台服务协议》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(content) {
                // Both links open the same reader screen; only the title and the EXTRA-ID value, 1
                // or 2, pick which document is shown.
                internalStartActivity<ReadWebActivity>("ASDA" to "article", "android.intent.extra.TITLE" to "平台服务协议", "EXTRA-ID" to "1")
            }
            .append("和")
            .append("《个人信息保护政策》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(content) {
                internalStartActivity<ReadWebActivity>("ASDA" to "article", "android.intent.extra.TITLE" to "个人信息保护政策", "EXTRA-ID" to "2")
            }
            .append("，了解我们如何收集、使用和保护您的个人信息。点击“同意”即表示您已阅读并同意上述协议。")
            .build()
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The flag is stored first, so it already holds when initAgreePrivate runs and
                // before the caller sees RESULT_OK.
                Constant.isAgreePrivate = true
                _app.initAgreePrivate()
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.tv_cancel -> finish()
            else -> super.onClick(v)
        }
    }
}
