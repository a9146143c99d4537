/*
 * Shows one account's details, fetched by the id passed in the intent. When the load completes,
 * the callback stores the result in data, picks the public or private layout from bankType, and
 * fills the text views with values passed through _Strings.hideMiddleText(s, 3, 4). In the private
 * layout it also loads three images with Glide, and tapping one opens PhotoViewActivity with that
 * image. onClick reads data to swap three fields between their full value and that hidden form, so
 * it has nothing to show until the load finishes.
 */
package com.syrazo.niujia.ui.user

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.AccountInfoEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_account_bank_info.*

/**
 * 银行账号信息
 */
class BankAccountInfoActivity : BaseActivity(), View.OnClickListener {
    // Set only by the load callback, so it stays null before the load completes or when
    // result.data is null; in that state onClick flips the toggle but leaves the text unchanged.
    var data: AccountInfoEntity? = null
    private var id: String? = null
    private lateinit var infoData: LoadData<AccountInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_info)
        // This is null if the extra is missing, and it is still sent as the request's "id"
        // parameter.
        id = intent?.getStringExtra("EXTRA-ID")
        initRequest()
        initView()
    }

    private fun initView() {
        iv_toggle.setOnClickListener(this)
        iv_show1.setOnClickListener(this)
        iv_show2.setOnClickListener(this)
    }

    private fun initRequest() {
        // The listener is attached before _refreshData is called, so the request's completion
        // always reaches __onComplete.
        infoData = LoadData<AccountInfoEntity>(Api.AccountInfo, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this@BankAccountInfoActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                    // This runs before the null check below, so a result with no data clears any
                    // earlier value.
                    this@BankAccountInfoActivity.data = result.data
                    result.data?.let { account ->
                        when {
                            // A bankType other than "1" or "2" matches neither branch, so neither
                            // layout's visibility changes, while the shared bank fields below are
                            // still filled.
                            account.bankType == "1" -> {//对公账户
                                tv_account.text = "对公账户"
                                tv_bankCode.text = account.paymentBankNumber
                                layout_public.visibility = View.VISIBLE
                                layout_private.visibility = View.GONE
                            }
                            account.bankType == "2" -> {//对私账户
                                tv_account.text = "对私账户"
                                // A null number shows as "" rather than null text, so the field is
                                // blank.
                                tv_idCard.text = account.idCardNumber?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
                                tv_phone.text = account.mobile?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
                                iv_faceFront.apply {
                                    // Glide loads the refererUrl() form of the URL, center-cropped
                                    // with 6 dp rounded corners, and ties the request to this
                                    // view.
                                    Glide.with(this).load(account.idCardFrontImage?.refererUrl())
                                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
                                        .into(this)
                                    // The viewer gets the unmodified idCardFrontImage in a
                                    // one-element list, not the refererUrl() form.
                                    setOnClickListener { _ ->
                                        Intents.internalStartActivity(this@BankAccountInfoActivity, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(account.idCardFrontImage)))
                                    }
                                }
                                iv_faceBack.apply {
                                    Glide.with(this).load(account.idCardBackImage?.refererUrl())
                                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
                                        .into(this)
                                    setOnClickListener { _ ->
                                        Intents.internalStartActivity(this@BankAccountInfoActivity, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(account.idCardBackImage)))
                                    }
                                }
                                iv_image.apply {
                                    Glide.with(this).load(account.personCardImage?.refererUrl())
                                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
                                        .into(this)
                                    setOnClickListener { _ ->
                                        Intents.internalStartActivity(this@BankAccountInfoActivity, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(account.personCardImage)))
                                    }
                                }
                                layout_public.visibility = View.GONE
                                layout_private.visibility = View.VISIBLE
                            }
                        }
                        // The account number starts in its hideMiddleText form, the same text that
                        // onClick's unselected branch restores.
                        tv_bankNo.text = account.bankAccountCode?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
                        tv_bank.text = account.bankAccountName
                        tv_bankName.text = account.bankName
                    }
                }
            })
            // id is the tapped account's, from the "EXTRA-ID" extra read in onCreate.
            _refreshData("id" to id)
        }
    }

    // Only the three ids registered in initView reach here. Each branch flips its view's
    // selection, then shows the full value when selected and the hideMiddleText form when not.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_toggle -> {
                // The selection flips even when data is null, so a tap before the load completes
                // changes the icon state but leaves the text as it was.
                iv_toggle.isSelected = !iv_toggle.isSelected
                data?.let {
                    if (iv_toggle.isSelected) {
                        // The full value is assigned as is, so a null account code sets null text,
                        // while the other branch falls back to "".
                        tv_bankNo.text = it.bankAccountCode
                    } else {
                        tv_bankNo.text = it.bankAccountCode?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
                    }
                }
            }
            R.id.iv_show1 -> {
                iv_show1.isSelected = !iv_show1.isSelected
                data?.let {
                    if (iv_show1.isSelected) {
                        // The id card number shows in full here, and it is only ever shown when
                        // this toggle is selected.
                        tv_idCard.text = it.idCardNumber
                    } else {
                        tv_idCard.text = it.idCardNumber?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
                    }
                }
            }
            R.id.iv_show2 -> {
                iv_show2.isSelected = !iv_show2.isSelected
                data?.let {
                    if (iv_show2.isSelected) {
                        // The mobile number shows in full here, following the same rule as the two
                        // branches above.
                        tv_phone.text = it.mobile
                    } else {
                        tv_phone.text = it.mobile?.let { s -> _Strings.hideMiddleText(s, 3, 4) } ?: ""
                    }
                }
            }
        }
    }
}
