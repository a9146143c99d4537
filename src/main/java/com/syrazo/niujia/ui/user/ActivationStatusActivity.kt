/*
 * Shows the result of an activation submission, either success or refusal, chosen by the "ASDA"
 * boolean extra, and closes with RESULT_OK when confirm is tapped.
 */
package com.syrazo.niujia.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity

class ActivationStatusActivity : BaseActivity() {
    /**
     * 参数
     */
    private var isSuccess = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation_status)
        // A null intent or a missing extra defaults to true, which means the success view.
        isSuccess = intent?.getBooleanExtra("ASDA", true) ?: true
        initView()
    }

    /**
     * View 初始化
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // The false case shows the error icon and the refusal text in place of the success text.
        if (isSuccess) {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_register_success)
            findViewById<TextView>(R.id.tv_status).text = "提交成功"
            findViewById<TextView>(R.id.tv_message).text = "信息提交成功，请耐心等待平台审核"
        } else {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_register_error)
            findViewById<TextView>(R.id.tv_status).text = "拒绝成功"
            findViewById<TextView>(R.id.tv_message).text = "您拒绝激活的诉求已提交成功，平台会根据您的需求调整门店信息或联系您，请耐心等候~"
        }
    }

    /**
     * 点击
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.bolaa.niujia.R.id.tv_confirm -> {
                // RESULT_OK is returned for both outcomes, so a caller cannot tell them apart by
                // the result code.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
