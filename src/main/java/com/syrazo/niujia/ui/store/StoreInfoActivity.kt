/*
 * Shows the current store's registration details from UserInfoManager: contact name, phone number,
 * ID number, business licence, ID card images and shop photos. The phone and ID numbers start
 * masked through _Strings.hideMiddleText. The iv_show1 and iv_show2 toggles switch each number
 * between its full and masked form. Tapping any image opens PhotoViewActivity with that one image.
 */
package com.syrazo.niujia.ui.store

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.tools.loadRoundImageDoBlur
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint
import com.selsaza.kotlin.startActivity
import kotlinx.android.synthetic.main.activity_store_info.*

class StoreInfoActivity : BaseActivity() {

    // The layout must be set before initView runs, because the synthetic view properties are
    // looked up in the content view.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)

        initView()
    }

    private fun initView() {
        // With no store or no registerInfo, this returns early. The views stay empty and no click
        // listeners are attached, so onClick never fires for them.
        val registerInfo = UserInfoManager.store?.registerInfo ?: return
        tv_name.text = registerInfo.contacts
        // The registerInfo userName is passed through nullOrEmptyHint with the store's own
        // userName as the alternative, then masked. orEmpty turns a null result into an empty
        // string.
        tv_phone.text = registerInfo.userName.nullOrEmptyHint(UserInfoManager.store?.userName)?.let { _Strings.hideMiddleText(it, 3, 4) }.orEmpty()
        tv_identity.text = registerInfo.idCardNumber?.let { _Strings.hideMiddleText(it, 3, 4) }.orEmpty()
        // The licence and both shop photos go through refererUrl and get 6dp rounded corners,
        // while the two ID card images use loadRoundImageDoBlur instead.
        Glide.with(iv_business).load(registerInfo.shopLicenseImg?.refererUrl()).apply(RequestOptions.bitmapTransform(RoundedCorners(6.dp()))).into(iv_business)
        iv_front.loadRoundImageDoBlur(registerInfo.idCardFrontImage)
        iv_back.loadRoundImageDoBlur(registerInfo.idCardBackImage)
        Glide.with(iv_storeFront).load(registerInfo.shopHeaderImg?.refererUrl()).apply(RequestOptions.bitmapTransform(RoundedCorners(6.dp()))).into(iv_storeFront)
        Glide.with(iv_storeBack).load(registerInfo.shopInsideImg?.refererUrl()).apply(RequestOptions.bitmapTransform(RoundedCorners(6.dp()))).into(iv_storeBack)

        // The activity is the single listener for all seven views, and onClick tells them apart by
        // view id.
        iv_business.setOnClickListener(this)
        iv_front.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_storeFront.setOnClickListener(this)
        iv_storeBack.setOnClickListener(this)
        iv_show1.setOnClickListener(this)
        iv_show2.setOnClickListener(this)
    }

    // Each image tap reads registerInfo from UserInfoManager again rather than reusing the value
    // from initView. It then passes a one-element list under the extra key.
    override fun onClick(v: View) {
        when (v.id) {
            com.bolaa.niujia.R.id.iv_business -> UserInfoManager.store?.registerInfo?.let {
                startActivity<PhotoViewActivity>("SFSAFAFS" to mutableListOf(it.shopLicenseImg))
            }
            com.bolaa.niujia.R.id.iv_front -> UserInfoManager.store?.registerInfo?.let {
                startActivity<PhotoViewActivity>("SFSAFAFS" to mutableListOf(it.idCardFrontImage))
            }
            com.bolaa.niujia.R.id.iv_back -> UserInfoManager.store?.registerInfo?.let {
                startActivity<PhotoViewActivity>("SFSAFAFS" to mutableListOf(it.idCardBackImage))
            }
            com.bolaa.niujia.R.id.iv_storeFront -> UserInfoManager.store?.registerInfo?.let {
                startActivity<PhotoViewActivity>("SFSAFAFS" to mutableListOf(it.shopHeaderImg))
            }
            com.bolaa.niujia.R.id.iv_storeBack -> UserInfoManager.store?.registerInfo?.let {
                startActivity<PhotoViewActivity>("SFSAFAFS" to mutableListOf(it.shopInsideImg))
            }
            com.bolaa.niujia.R.id.iv_show1 -> {
                // Selected shows the full phone number, otherwise it is masked
                iv_show1.isSelected = !iv_show1.isSelected
                // The selected state flips before this null check. With no registerInfo, only the
                // icon's state changes and the text stays as it was.
                val registerInfo = UserInfoManager.store?.registerInfo ?: return
                when (iv_show1.isSelected) {
                    // The unmasked text uses the same userName fallback as initView, without the
                    // orEmpty step.
                    true -> tv_phone.text = registerInfo.userName.nullOrEmptyHint(UserInfoManager.store?.userName)
                    else -> tv_phone.text = registerInfo.userName.nullOrEmptyHint(UserInfoManager.store?.userName)?.let { _Strings.hideMiddleText(it, 3, 4) }.orEmpty()
                }
            }
            com.bolaa.niujia.R.id.iv_show2 -> {
                // This uses the same toggle pattern for the ID number. When selected, it shows
                // idCardNumber exactly as stored.
                iv_show2.isSelected = !iv_show2.isSelected
                val registerInfo = UserInfoManager.store?.registerInfo ?: return
                when (iv_show2.isSelected) {
                    true -> tv_identity.text = registerInfo.idCardNumber
                    else -> tv_identity.text = registerInfo.idCardNumber?.let { _Strings.hideMiddleText(it, 3, 4) }.orEmpty()
                }
            }
        }
    }

}
