/*
 * Shows a withdrawal preview fetched from the server and submits a withdrawal request built from
 * it. onCreate wires the views first and then sets up two LoadData requests. The preview request
 * fills the screen through initData, which also keeps the entity in preview. The click handler
 * reads that stored preview to check the input and build the submit payload, so submitting depends
 * on a preview having loaded. Picking another account through BankAccountActivity writes the
 * returned card into preview and requests the preview again with that card's id.
 */
package com.syrazo.niujia.ui.store

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.AccountListEntity
import com.syrazo.niujia.entity.WithdrawPreviewEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.ui.common.WebActivity
import com.syrazo.niujia.ui.user.BankAccountActivity
import com.syrazo.niujia.widget.TTFTextView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.core.widget.view._ImageView
import com.selsaza.kotlin.startActivity
import com.selsaza.kotlin.startActivityForResult
import org.json.JSONObject

class WithdrawActivity : BaseActivity() {
    /**
     * Fetches the preview; its listener passes the result to initData.
     */
    private lateinit var loadData: LoadData<WithdrawPreviewEntity>
    /**
     * Posts the withdrawal; no response body is read, only the result's code and message.
     */
    private lateinit var submitData: LoadData<Void>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_withdraw)
        // Views are wired before any request starts, because the preview's completion writes into
        // them.
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.WithdrawSubmit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this, false) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // RESULT_OK tells the launching screen that a withdrawal was submitted before this
                // one closes.
                setResult(RESULT_OK)
                finish()
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, isApiError: Boolean, errorMessage: String?) {
                super.onLoadError(api, request, result, isApiError, errorMessage)
                // After the base error handling, a result code of "20000" shows its message in an
                // alert dialog. Any other failure, including a null result, shows a toast instead.
                if (result?.code == "20000") {
                    DialogUtils.showAlertDialog(this@WithdrawActivity, "温馨提示", errorMessage)
                } else {
                    showToast(errorMessage)
                }
            }
        })
        loadData = LoadData(Api.WithPreview, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<WithdrawPreviewEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WithdrawPreviewEntity>) {
                initData(result.data)
            }
        })
        // The first preview load sends no account id, unlike the reload after an account is
        // picked.
        loadData._refreshData()
    }

    /**
     * Holds the last preview received. It stays null until the first load completes, and onClick
     * then reloads instead of submitting.
     */
    private var preview: WithdrawPreviewEntity? = null
    internal fun initData(data: WithdrawPreviewEntity) {
        preview = data
        findViewById<TTFTextView>(R.id.tv_withdraw).setText(data.balanceApplyAble)
        // Confirm is enabled only when the amount parses to a nonzero number. Null or unparseable
        // text counts as 0.0, so "0.00" disables the button and "12.5" enables it.
        findViewById<TextView>(R.id.tv_confirm).isEnabled = (data.balanceApplyAble?.toDoubleOrNull() ?: 0.0) != 0.0
        // Without a bank card, the account label keeps its previous text.
        data.bankCard?.apply {
            findViewById<TextView>(R.id.tv_account).setText(bankAccountCode.toString())
        }
        data.extraInfo?.apply {
            // A dialog appears only when popUp is set and tipType is "1" or "2"; any other value
            // shows nothing.
            if (popUp) {
                if (tipType == "1") {//1-当月额度已达上限
                    // Blank amounts print as empty. Other amounts are formatted by _Doubles.format
                    // with two decimal places and are set in bold.
                    DialogUtils.showAlertDialog(activity = this@WithdrawActivity, title = "温馨提示", message =
                    _Span.newSpan("当月可提现金额上限为")
                        .append("¥" + (monthLimitAmount.let { if (it.isNullOrBlank()) "" else _Doubles.format(it.toDouble(), 2, true) }) + "元")
                        .setStyle(Typeface.BOLD)
                        .append("，您本月可提现金额为")
                        .append((data.balanceApplyAble.let { if (it.isNullOrBlank()) "" else _Doubles.format(it.toDouble(), 2, true) }) + "元")
                        .setStyle(Typeface.BOLD)
                        .append("，剩余金额可在下月操作提现。")
                        .build())
                } else if (tipType == "2") {//2-单笔已达上限不可提现且剩余金额可提现
                    // The per-withdrawal limit is shown in a fixed color and in bold.
                    DialogUtils.showAlertDialog(activity = this@WithdrawActivity, title = "温馨提示", message =
                        _Span.newSpan("一次性提现金额上限为")
                            .append("¥" + (perLimitAmount.let { if (it.isNullOrBlank()) "" else _Doubles.format(it.toDouble(), 2, true) }) + "元").setTextColor(Color.parseColor("#320C60"))
                            .setStyle(Typeface.BOLD)
                            .append("，请先完成本笔提现，本次提现完成后，可再操作剩余金额提现。")
                            .build())
                }
            }
        }
        // The tax and income amounts are shown as received, with a currency prefix and without the
        // two-decimal formatting used in the dialogs.
        findViewById<TextView>(R.id.tv_tax).setText("¥" + data.taxAmount)
        findViewById<TextView>(R.id.tv_get).setText("¥" + data.incomeAmount)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_select).setOnClickListener(this)
        // Builds the agreement line as one span with four clickable titles. One title opens the
        // order details screen, and the other three open WebActivity with article ids 26, 27 and
        // 28. All handlers attach to tv_protocol.
        findViewById<TextView>(R.id.tv_protocol).setText(_Span.newSpan("勾选即代表您已阅读并同意")
            .append("《提现订单明细》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(findViewById(R.id.tv_protocol)) {
                startActivity<WithdrawDetailActivity>()
            }.append("、").append("《好活隐私权政策》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(findViewById(R.id.tv_protocol)) {
                startActivity<WebActivity>("ASDA" to "article", Intent.EXTRA_TITLE to "好活隐私权政策", "EXTRA-ID" to "26")
            }.append("、").append("《好活平台注册协议》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(findViewById(R.id.tv_protocol)) {
                startActivity<WebActivity>("ASDA" to "article", Intent.EXTRA_TITLE to "好活平台注册协议", "EXTRA-ID" to "27")
            }.append("和").append("《好活平台须知》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(findViewById(R.id.tv_protocol)) {
                startActivity<WebActivity>("ASDA" to "article", Intent.EXTRA_TITLE to "好活平台须知", "EXTRA-ID" to "28")
            }
            .build()
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            // onActivityResult matches request code 33 to read the chosen account back.
            R.id.tv_account -> startActivityForResult<BankAccountActivity>(33, "ASDA" to 1)
            R.id.tv_detail -> startActivity<WithdrawDetailActivity>()
            // The agreement checkbox state exists only as this view's selected flag.
            R.id.iv_select -> findViewById<_ImageView>(R.id.iv_select).setSelected(!findViewById<_ImageView>(R.id.iv_select).isSelected)
            R.id.tv_confirm -> {
                // The checks run in order and each returns early: the agreement must be ticked, a
                // preview must be loaded (otherwise it is requested again), a card must be chosen,
                // and the amount must be nonzero.
                if (!findViewById<_ImageView>(R.id.iv_select).isSelected) return showToast("请阅读并勾选同意提现订单明细和提现规则")
                if (preview == null) return loadData._reLoadData()
                if (preview!!.bankCard == null) return showToast("请选择提现账户")
                if ((preview?.balanceApplyAble?.toDoubleOrNull() ?: 0.0) == 0.0) return showToast("提现金额必须大于0")
                // Copies the card field by field into the JSON object that is sent as bankCard.
                val jsonObject = JSONObject()
                preview?.bankCard?.let {
                    jsonObject.put("bankAccountCode", it.bankAccountCode)
                    jsonObject.put("bankAccountName", it.bankAccountName)
                    jsonObject.put("bankName", it.bankName)
                    jsonObject.put("bankType", it.bankType)
                    jsonObject.put("id", it.id)
                    jsonObject.put("idCardNumber", it.idCardNumber)
                    jsonObject.put("isDefault", it.isDefault)
                    jsonObject.put("paymentBankNumber", it.paymentBankNumber)
                    jsonObject.put("personCardImage", it.personCardImage)
                }
                // The amounts and the remark are sent exactly as the last preview gave them.
                submitData._refreshData(
                    "balanceUsable" to preview?.balanceApplyAble,
                    "incomeAmount" to preview?.incomeAmount,
                    "remark" to preview?.remark,
                    "taxAmount" to preview?.taxAmount,
                    "bankCard" to jsonObject)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with RESULT_OK are handled; all other results leave preview as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                loadData._reLoadData(true)
            } else if (requestCode == 33) {
                // The chosen account replaces the card in the stored preview. If no preview has
                // loaded yet, preview is null and the card is not stored.
                preview?.bankCard = data?.getSerializableExtra("SFSAFAFS") as AccountListEntity
                findViewById<TextView>(R.id.tv_account).setText(preview?.bankCard?.bankAccountCode.toString())
                // Requests the preview again with the new card's id. initData then overwrites
                // preview and the screen with the response.
                loadData._refreshData("id" to preview?.bankCard?.id)
            }
        }
    }
}
