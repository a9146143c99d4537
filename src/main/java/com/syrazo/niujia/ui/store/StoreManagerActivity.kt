/*
 * Shows a store's profile screen and lets the user change the store logo. On creation the store
 * info request starts, and its result is cached in UserInfoManager and rendered into the text
 * views. Changing the logo is a chain of three steps: picking a photo triggers an upload, the
 * upload result sets fileUrl and fires the logo update, and the update completion redraws the
 * header and posts a change event. Taps open the share QR dialog, open StoreInfoActivity, or dial
 * the service number.
 */
package com.syrazo.niujia.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.StoreInfoEntity
import com.syrazo.niujia.entity.UploadEntity
import com.syrazo.niujia.entity.WxStoreEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.refererUrl
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Intents
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.glide.CircleCropBorder
import org.greenrobot.eventbus.EventBus

class StoreManagerActivity : BaseActivity() {

    /** 上传后的头像地址 */
    var fileUrl: String? = null

    private lateinit var loadData: LoadData<StoreInfoEntity>
    private lateinit var qrStoreData: LoadData<WxStoreEntity>
    private lateinit var uploadData: LoadData<UploadEntity>
    lateinit var updateData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_manager)
        initView()
        // Runs after setContentView because the listeners look up views, and the LoadingHelper
        // wraps layout_context.
        initRequest()
    }

    private fun initRequest() {
        qrStoreData = LoadData(Api.WxStoreQR, this)
        qrStoreData._setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                DialogUtils.showShareStore(this@StoreManagerActivity, result.data)
            }

        })

        updateData = LoadData(Api.UpdateLogo, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // If fileUrl is null, Glide loads null and shows the fallback drawable.
                Glide.with(findViewById<ImageView>(R.id.iv_header))
                        .load(fileUrl?.let { refererUrl(it) })
                        .apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5f), Color.parseColor("#5A3B9E")))
                                .error(R.drawable.ic_store_header)
                                .placeholder(R.drawable.ic_store_header)
                                .fallback(R.drawable.ic_store_header))
                        .into(findViewById<ImageView>(R.id.iv_header))
                // The safe call skips the cache update when no store is cached, but the change
                // event is still posted.
                UserInfoManager.store?.shopLogo = fileUrl
                EventBus.getDefault().post(Constant.NOTIFY_CHANGE_INFO)
            }

        })

        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // fileUrl is stored before the update request is sent, so the update completion
                // can read the new address.
                fileUrl = result.data.fileUrl
                updateData._refreshData("shopLogo" to result.data.fileUrl)
            }

        })


        loadData = LoadData(Api.StoreInfo, this)
        // loadData must already be assigned on the line above, since it is passed in here; reading
        // an unassigned lateinit would throw.
        loadData._setOnLoadingListener(object : LoadingHelper<StoreInfoEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // The cache is filled before rendering, so other screens can read the same store
                // object.
                UserInfoManager.store = result.data
                initData(result.data)
            }

        })
        // This is the only request started automatically; the others wait for user actions.
        loadData._refreshData()
    }

    fun initData(data: StoreInfoEntity) {
        findViewById<TextView>(R.id.tv_name).text = data.shopName
        findViewById<TextView>(R.id.tv_code).text = data.id
        findViewById<TextView>(R.id.tv_address).text = data.address
        // Codes "1" and "2" map to fixed labels; any other value, such as "3" or null, shows
        // bankTypeName as sent.
        if (data.bankType == "1") {
            findViewById<TextView>(R.id.tv_account).text = "对公结算"
        } else if (data.bankType == "2") {
            findViewById<TextView>(R.id.tv_account).text = "灵活用工"
        } else {
            findViewById<TextView>(R.id.tv_account).text = data.bankTypeName
        }
        // The phone number comes from UserInfoManager rather than the store data, and tapping it
        // dials this text.
        findViewById<TextView>(R.id.tv_phone).text = UserInfoManager.serviceTel
    }

    private fun initView() {
        // All four views use the activity as their listener and are dispatched by id in onClick.
        findViewById<ImageView>(R.id.iv_QRCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_phone).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_store).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_header).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_header -> selectCropPhoto()
            R.id.tv_store -> Intents.internalStartActivity(this, StoreInfoActivity::class.java, arrayOf())
            R.id.iv_QRCode -> qrStoreData._refreshData()
            R.id.tv_phone -> _Intents.dialPhone(this, findViewById<TextView>(R.id.tv_phone).text.toString())
        }
    }

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // Only the first selected path is uploaded; an empty list passes null to the request.
        uploadData._refreshData(filePath.firstOrNull())
    }

}
