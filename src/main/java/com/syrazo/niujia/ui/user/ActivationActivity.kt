/*
 * Lets the user enter a phone number to activate a store. A tap on confirm sends the number to
 * ActivationPhone, and on success the returned data goes to ActivationRegisterActivity, started
 * for a result. A failed request shows its message in tv_error, and the next edit hides it again.
 * When the started screen returns RESULT_OK, this screen sets RESULT_OK and closes too, so both
 * leave the flow together.
 */
package com.syrazo.niujia.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.ActivationEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.internalStartActivityForResult

class ActivationActivity : BaseActivity() {
    /**
     * Api
     */
    private lateinit var loadData: LoadData<ActivationEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation)
        initView()
        // initRequest assigns loadData, which onClick reads, so it has to run before any confirm
        // click is handled.
        initRequest()
    }

    /**
     * 请求初始化
     */
    private fun initRequest() {
        loadData = LoadData(Api.ActivationPhone, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<ActivationEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ActivationEntity>) {
                // Request code 11 is passed here, but onActivityResult checks only resultCode.
                internalStartActivityForResult(ActivationRegisterActivity::class.java, 11
                        , "SFSAFAFS" to result.data)
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<ActivationEntity>?, isLocalError: Boolean, message: String?) {
                // super runs first so the base listener's error handling still happens, and then
                // the message is shown inline.
                super.onLoadError(api, request, result, isLocalError, message)
                findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_error).text = message
            }
        })
    }

    /**
     * View 初始化
     */
    private fun initView() {
        // Clicks on confirm are sent to this activity's onClick.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Confirm is enabled whenever the field has any text, and a field holding only
                // spaces also enables it.
                findViewById<TextView>(R.id.tv_confirm).isEnabled = !(s == null || s.isEmpty())
                if (findViewById<TextView>(R.id.tv_error).visibility == View.VISIBLE) {
                    // INVISIBLE hides the error but keeps its space in the layout.
                    findViewById<TextView>(R.id.tv_error).visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.bolaa.niujia.R.id.tv_confirm -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                // This check is also needed here, because the enabled state changes only after the
                // first edit.
                if (phone.isEmpty()) {
                    showToast("请输入需激活门店的手机号")
                    return
                }
                // The request result comes back through the listener set in initRequest.
                loadData._refreshData(
                        "phone" to phone
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves this screen open so the user can try again.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
