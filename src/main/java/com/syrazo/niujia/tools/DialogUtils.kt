/*
 * Builds and shows the app's one-off dialogs: alerts, share cards for a store or product, the app
 * update prompt, home-screen adverts and notices, date picking, and bulk material saving. Each
 * function creates a new BaseDialog (or DateSelectDialog) for the given Activity, unless it first
 * returns early. It sets a layout, fills the views from the entity it was passed, wires click
 * listeners, and calls show(). Results reach callers only through the lambdas they pass, which run
 * from click, dismiss or download listeners. Share and save buttons hand a container view to the
 * image-sharing or gallery helpers. Some functions read global state from UserInfoManager (current
 * store, gray theme), and one writes Constant.hasCheckVersion.
 */
package com.syrazo.niujia.tools

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseDialog
import com.syrazo.niujia.entity.HomeEntity
import com.syrazo.niujia.entity.StaffResetEntity
import com.syrazo.niujia.entity.VersionEntity
import com.syrazo.niujia.entity.WxGoodsEntity
import com.syrazo.niujia.entity.WxStoreEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.widget.dialog.DateSelectDialog
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Intents
import com.selsaza.core.utils._Systems
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.getGlideBitmap
import com.selsaza.kotlin.glide.CircleCropBorder
import com.selsaza.kotlin.glide.RoundedTopCorners
import com.selsaza.kotlin.toast

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no fields. Every function builds its dialog from its arguments and global managers, so
 * calls are independent and can come in any order from any Activity.
 */
object DialogUtils {

    /**
     * 基础提示框
     */
    fun showAlertDialog(activity: Activity, title: String? = "", message: CharSequence? = "", callback: () -> Unit = {}) {
        // Title and message default to empty strings and are always assigned, so an empty title
        // leaves a blank but still visible TextView. This differs from showAlertDialog3, which
        // hides empty parts.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_alert)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_title).text = title
            findViewById<TextView>(R.id.tv_message).text = message
            // The callback runs before dismiss. If the callback throws, dismiss is never reached
            // and the dialog stays on screen.
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                callback()
                dismiss()
            }
            show()
        }
    }

    /**
     * 基础提示框
     */
    fun showAlertDialog2(activity: Activity, message: String, btnText: String? = "确定", callback: () -> Unit) {
        // Only the confirm button runs the callback; tv_cancel just dismisses. btnText is
        // nullable, so passing null explicitly gives the confirm button empty text instead of the
        // default.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_alert2)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_message).text = message
            findViewById<TextView>(R.id.tv_confirm).text = btnText
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                callback()
                dismiss()
            }
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * 基础提示框3
     */
    fun showAlertDialog3(
        activity: Activity, @DrawableRes icon: Int = -1, title: String? = "", message: CharSequence? = "", isCancelable: Boolean = true,
        btnCancelName: String? = "", btnConfirmName: String? = "我知道了", confirmCallback: () -> Unit = {}
    ) {
        // Every optional part is hidden when it is absent: icon by the -1 sentinel, text parts
        // when null or empty. For example, showAlertDialog3(activity, title = "T") shows only the
        // title and a confirm button reading 我知道了, with no image, message or cancel button.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_alert3)
            _setBackgroundColor(Color.TRANSPARENT)
            // When isCancelable is false, the standard Dialog back-key and outside-touch
            // cancellation is turned off, so only the buttons can close it.
            setCancelable(isCancelable)
            if (icon == -1) {
                findViewById<ImageView>(R.id.iv_image).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_image).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_image).setImageResource(icon)
            }
            if (title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = title
            }
            if (message.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_message).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_message).text = message
            }
            // A cancel listener is attached only when a cancel label is given. A hidden cancel
            // button therefore has no listener at all.
            if (btnCancelName.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_cancel).text = btnCancelName
                findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                    dismiss()
                }
            }
            findViewById<TextView>(R.id.tv_confirm).text = btnConfirmName
            // The order is reversed from showAlertDialog: the dialog is dismissed first, so
            // confirmCallback runs with it already closed, and it stays closed even if the
            // callback throws.
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                dismiss()
                confirmCallback()
            }
            show()
        }
    }

    /**
     * 小程序分享
     */
    fun showShareStore(activity: Activity, data: WxStoreEntity) {
        // Shows a bottom-anchored card with the store name and ID, a QR code decoded from base64,
        // phone and address. Its buttons share or save that card.
        BaseDialog(activity, R.style.dialog_base).apply {
            setContentView(R.layout.dialog_share_store)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)

            //基本信息
            findViewById<TextView>(R.id.tv_name).text = "${data.shopName}(ID:${data.shopId})"
            Glide.with(activity).load(_Bitmaps.base64ToBitmap(data.qrCodeBase64)).into(findViewById<ImageView>(R.id.iv_image))
            findViewById<TextView>(R.id.tv_phone).text = data.phone
            findViewById<TextView>(R.id.tv_address).text = data.address

            //分享图片
            val screenCaptureView = findViewById<View>(R.id.layout_screenCapture)
            findViewById<View>(R.id.tv_shareWx).setOnClickListener {
                WXUtils.shareImage(screenCaptureView, WXUtils.WXScene.WXSceneSession)
            }
            findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
                WXUtils.shareImage(screenCaptureView, WXUtils.WXScene.WXSceneTimeline)
            }
            // The dialog stays open after saving, unlike the save button in showShareGoods, which
            // dismisses.
            findViewById<View>(R.id.tv_save).setOnClickListener {
                //保存图片
                _Bitmaps.saveBitmapToGallery(screenCaptureView)
                Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * 小程序分享
     */
    fun showShareGoods(activity: Activity, data: WxGoodsEntity? = null) {
        // A null entity shows nothing; the default null lets callers pass an unloaded result
        // directly.
        if (data == null) return
        BaseDialog(activity, R.style.dialog_base).apply {
            //弹窗
            setContentView(R.layout.dialog_share_goods)
            _setBackgroundColor(Color.TRANSPARENT)

            //店铺信息
            UserInfoManager.store?.let {
                //店铺 logo
                val headerView = findViewById<ImageView>(R.id.iv_header)
                // The same drawable is set as error, placeholder and fallback. A missing shopLogo
                // (the safe call yields null, which Glide routes to fallback) or a failed load
                // both show the default store header inside the bordered circle crop.
                Glide.with(headerView).load(it.shopLogo?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(
                        CircleCropBorder(_Views.dip2px(1.5f), activity.resources.getColor(R.color.font_themeBlack)))
                        .error(R.drawable.ic_store_header).placeholder(R.drawable.ic_store_header)
                        .fallback(R.drawable.ic_store_header)).into(headerView)
                //店铺名称
                findViewById<TextView>(R.id.tv_store).text = it.shopName
            }

            //商品价格
            val priceView = findViewById<TextView>(R.id.tv_price)
            val hintTaxPriceView = findViewById<View>(R.id.tv_hintTaxPrice)
            // havePackage 为 "1" 时显示标识
            if (data.havePackage == "1") {
                findViewById<View>(R.id.iv_package).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.iv_package).visibility = View.GONE
            }
            // 是否是特价商品，"1" 为是
            if (data.haveSpecialOffer == "1") {
                priceView.text = data.priceRetail
                hintTaxPriceView.visibility = View.GONE
                findViewById<View>(R.id.iv_special).visibility = View.VISIBLE
            } else {
                priceView.text = data.priceRetailForShow
                hintTaxPriceView.visibility = View.VISIBLE
                findViewById<View>(R.id.iv_special).visibility = View.GONE
            }

            //时间
            findViewById<TextView>(R.id.tv_hint).text = "商品信息及价格具有时效｜${SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Date())} 生成"

            //商品图片
            val frontCoverView = findViewById<ImageView>(R.id.iv_image)
            Glide.with(frontCoverView).load(data.frontCoverImage.refererUrl())
                .apply(RequestOptions.bitmapTransform(RoundedTopCorners(8.dp()))).into(frontCoverView)
            findViewById<TextView>(R.id.tv_name).text = data.goodsName

            //商品国家、logo
            val countryView = findViewById<ImageView>(R.id.iv_country)
            // Flag and brand icons use the same center-crop plus rounded-corner transform. A null
            // URL from the safe call reaches Glide as a null model.
            Glide.with(countryView).load(data.nationalFlagIconUrl?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp()))))
                .into(countryView)
            val logoView = findViewById<ImageView>(R.id.iv_logo)
            Glide.with(logoView).load(data.brandIconUrl?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp()))))
                .into(logoView)

            // 二维码
            if (!data.shopQrcodeBase64.isNullOrBlank()) {
                val qrCodeView = findViewById<ImageView>(R.id.iv_QRCode)
                qrCodeView.setImageBitmap(_Bitmaps.base64ToBitmap(data.shopQrcodeBase64))
            }

            //分享图片
            val screenCaptureView = findViewById<View>(R.id.layout_screenCapture)
            val priceLayoutView = findViewById<View>(R.id.layout_price)
            val switchView = findViewById<View>(R.id.tv_switch)

            // isSelected is the mask flag. The first tap selects it and shows ***** with the tax
            // hint hidden. A second tap clears it and restores the price exactly as the initial
            // branch set it.
            switchView.setOnClickListener {
                switchView.isSelected = !switchView.isSelected
                if (switchView.isSelected) {
                    priceView.text = "*****"
                    hintTaxPriceView.visibility = View.GONE
                } else {
                    if (data.haveSpecialOffer == "1") {
                        priceView.text = data.priceRetail
                        hintTaxPriceView.visibility = View.GONE
                    } else {
                        priceView.text = data.priceRetailForShow
                        hintTaxPriceView.visibility = View.VISIBLE
                    }
                }
            }

            // The switch, and the whole price row when masked, are set GONE only around the
            // shareImage call. They are made visible again before dismiss, so the dialog's own
            // state is restored.
            findViewById<View>(R.id.tv_shareWx).setOnClickListener {
                switchView.visibility = View.GONE
                if (switchView.isSelected) {
                    priceLayoutView.visibility = View.GONE
                }
                WXUtils.shareImage(screenCaptureView, WXUtils.WXScene.WXSceneSession)
                if (switchView.isSelected) {
                    priceLayoutView.visibility = View.VISIBLE
                }
                switchView.visibility = View.VISIBLE
                dismiss()
            }
            // Same hide, share, restore and dismiss sequence as the chat share, with only the
            // timeline scene value changed.
            findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
                switchView.visibility = View.GONE
                if (switchView.isSelected) {
                    priceLayoutView.visibility = View.GONE
                }
                WXUtils.shareImage(screenCaptureView, WXUtils.WXScene.WXSceneTimeline)
                if (switchView.isSelected) {
                    priceLayoutView.visibility = View.VISIBLE
                }
                switchView.visibility = View.VISIBLE
                dismiss()
            }
            findViewById<View>(R.id.tv_save).setOnClickListener {
                switchView.visibility = View.GONE
                if (switchView.isSelected) {
                    priceLayoutView.visibility = View.GONE
                }
                // Unlike the share buttons, the save waits on post. It is queued on the UI thread
                // and runs after this handler returns, once the visibility changes have had a
                // chance to be laid out. Restoring the views and dismissing happen inside that
                // queued block.
                priceLayoutView.post {
                    //保存图片
                    _Bitmaps.saveBitmapToGallery(screenCaptureView)
                    if (switchView.isSelected) {
                        priceLayoutView.visibility = View.VISIBLE
                    }
                    switchView.visibility = View.VISIBLE
                    Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * 含税价格提示
     */
    fun showTaxHint(activity: Activity) {
        // Informational bottom sheet whose only button dismisses it.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_tax_hint)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<View>(R.id.tv_confirm).setOnClickListener { dismiss() }
            show()
        }
    }

    /**
     * 客服电话
     */
    fun showCallPhone(activity: Activity, phone: String?) {
        // The phone value may be null; it is displayed and passed to the dialer as is. Tapping
        // call leaves the dialog open, while cancel and close both dismiss it.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_call_phone)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_phone).text = phone
            findViewById<TextView>(R.id.tv_call).setOnClickListener {
                _Intents.dialPhone(it.context, phone)
            }
            findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
            show()
        }
    }


    /**
     * App 更新
     */
    fun showAppUpdate(activity: Activity, data: VersionEntity?) {
        // Returns silently when there is no version data or no update is needed, so callers can
        // pass any check result without filtering.
        if (data == null) return
        if (!data.isNeedUpdate) return
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_app_update)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_version).text = "V${data.appVersion}"
            findViewById<TextView>(R.id.tv_message).text = data.description
            //强制更新
            val closeView = findViewById<View>(R.id.iv_close)
            // A forced update hides the close button and blocks cancellation, leaving the update
            // button as the only action.
            if (data.isForceUpdate) {
                closeView.visibility = View.GONE
                setCancelable(false)
            } else {
                closeView.visibility = View.VISIBLE
                setCancelable(true)
            }
            // Only this close button sets hasCheckVersion. A back-key cancel in non-forced mode
            // closes the dialog without setting the flag.
            closeView.setOnClickListener {
                Constant.hasCheckVersion = true
                dismiss()
            }
            //操作更新
            val progressLayoutView = findViewById<View>(R.id.layout_progress)
            val btnLayoutView = findViewById<View>(R.id.layout_tools)
            val progressBar = findViewById<ProgressBar>(R.id.progress)
            // isApk picks between downloading inside the app with a progress bar and handing the
            // URL to another app through ACTION_VIEW.
            if (data.isApk) {
                // A blank URL shows a toast and returns, leaving the dialog and its buttons
                // unchanged.
                findViewById<View>(R.id.tv_update).setOnClickListener {
                    if (data.url.isNullOrBlank()) {
                        Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // During the download the progress row replaces the buttons, the close button
                    // is hidden and cancellation is blocked. This holds for forced and optional
                    // updates alike, until reset runs.
                    progressLayoutView.visibility = View.VISIBLE
                    closeView.visibility = View.GONE
                    btnLayoutView.visibility = View.GONE
                    setCancelable(false)
                    //下载
                    DownloadUtils.download(data.url, "${data.appVersion}.apk", object : DownloadUtils.OnDownloadListener {
                        override fun onDownloading(url: String, progress: Int) {
                            progressBar.progress = progress
                        }

                        // The UI is restored before the installer starts, and the dialog is not
                        // dismissed. In forced mode it still blocks the app if installation is
                        // abandoned.
                        override fun onDownloadSuccess(url: String, file: File) {
                            reset()
                            _Intents.startInstallAPK(activity, file.path)
                        }

                        override fun onDownloadFailed(url: String, e: Exception) {
                            reset()
                        }

                        // reset reapplies the same forced or optional setup as the initial
                        // display, so after a failure the user can tap update again.
                        private fun reset() {
                            progressLayoutView.visibility = View.GONE
                            btnLayoutView.visibility = View.VISIBLE
                            if (data.isForceUpdate) {
                                closeView.visibility = View.GONE
                                setCancelable(false)
                            } else {
                                closeView.visibility = View.VISIBLE
                                setCancelable(true)
                            }
                        }
                    })
                }
            } else {
                findViewById<View>(R.id.tv_update).setOnClickListener {
                    if (data.url.isNullOrBlank()) {
                        Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // The external viewer is launched and the dialog stays open. In forced mode
                    // the user returns to the same blocking prompt.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
                }
            }
            show()
        }
    }

    /**
     * 员工账户密码成功
     */
    fun showStaffSuccess(activity: Activity, data: StaffResetEntity) {
        // Shows the account phone and the plain password. The copy button copies only the
        // password, shows a toast, then dismisses.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_staff_success)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_account).text = "账号：${data.phone}"
            findViewById<TextView>(R.id.tv_pwd).text = "密码：${data.pwdPlain}"
            findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
            findViewById<View>(R.id.tv_copy).setOnClickListener {
                _Systems.copy(activity, data.pwdPlain)
                Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                dismiss()
            }
            show()
        }
    }

    /**
     * 选择日期
     */
    fun showSelectDate(activity: Activity, dismissListener: DialogInterface.OnDismissListener? = null, callback: (String, String) -> Unit) {
        // The result is cast to Array<String>, and its first two entries are passed as the two
        // callback arguments. The dialog must therefore deliver at least two strings.
        DateSelectDialog(activity).apply {
            _setOnCallBackListener { _, result ->
                val array = result as Array<String>
                callback(array[0], array[1])
            }
            // When dismissListener is null, this clears any dismiss listener, which is the
            // standard Dialog behavior.
            setOnDismissListener(dismissListener)
            show()
        }
    }


    /**
     * 启屏广告
     */
    fun showHomeScreen(activity: Activity, item: HomeEntity.BannerAdvert) {
        // Shows a splash advert image. Tapping it runs the advert's own click action, then
        // dismisses; the close button only dismisses.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_home_screen)
            //灰色主题
            window?.decorView?.let { decorView ->
                if (UserInfoManager.isGrayTheme) {
                    val paint = Paint()
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0f)
                    paint.colorFilter = ColorMatrixColorFilter(matrix)
                    decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                }
            }
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.CENTER)
            findViewById<ImageView>(R.id.iv_image).apply {
                Glide.with(this).load(item.adFrontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(16.dp())))).into(this)
                setOnClickListener {
                    //详情跳转
                    item.clickAdvert(it)
                    dismiss()
                }
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * 公告广告
     */
    fun showHomeNotify(activity: Activity, data: HomeEntity.BannerAdvert) {
        // Non-cancellable notice whose HTML body fills a WebView. The confirm button is the only
        // way to close it.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_home_notice)
            //灰色主题
            window?.decorView?.let { decorView ->
                if (UserInfoManager.isGrayTheme) {
                    val paint = Paint()
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0f)
                    paint.colorFilter = ColorMatrixColorFilter(matrix)
                    decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                }
            }
            _setBackgroundColor(Color.TRANSPARENT)
            setCancelable(false)
            //HTML
            val webView = findViewById<WebView>(R.id.webView)
            // The WebView background is made transparent and its background alpha zeroed, so the
            // dialog's own transparent styling shows through behind the HTML.
            webView.setBackgroundColor(Color.TRANSPARENT)
            webView.background?.alpha = 0
            // noticeContent is wrapped in a minimal page with zero body margin and padding, then
            // loaded as UTF-8 text/html with no base URL.
            val html = "<html><body style=\"margin:0;padding:0\">${data.noticeContent}</body></html>"
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                // The confirm request with advId is fired and the dialog is dismissed at once,
                // without waiting for any response.
                LoadData<Any>(Api.ConfirmNotice)._refreshData("advId" to data.id)
                dismiss()
            }
            show()
        }
    }


    //-------------------素材系列--------------------
    /**
     * 素材成功
     */
    fun showMaterialSuccess(activity: Activity) {
        // Shown by showMaterialDownload once all files are done; its only button dismisses it.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_material_success)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * 素材下载
     */
    fun showMaterialDownload(activity: Activity, list: List<String>, data: WxStoreEntity) {
        // First a non-cancellable loading dialog appears. An off-screen template view is then
        // filled with store info, and the download reports each file in turn. The first file
        // becomes the template's image and the composed view is saved; later files are saved
        // directly.
        BaseDialog(activity, R.style.dialog_loading).apply {
            //弹窗
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            setCancelable(false)
            show()
            val progressView = findViewById<TextView>(R.id.tv_progress)
            //部分直接加载到view上
            val tempView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_material, null, false).apply {
                //店铺
                UserInfoManager.store?.let {
                    Glide.with(findViewById<ImageView>(R.id.iv_tempHeader)).load(it.shopLogo?.refererUrl()).apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(1.5f), activity.resources.getColor(R.color.font_themeBlack))).error(R.drawable.ic_store_header).placeholder(R.drawable.ic_store_header).fallback(R.drawable.ic_store_header)).into(findViewById<ImageView>(R.id.iv_tempHeader))
                }
                findViewById<TextView>(R.id.tv_tempName).text = "${data.shopName}(ID:${data.shopId})"
                findViewById<ImageView>(R.id.iv_tempQRCode).setImageBitmap(_Bitmaps.base64ToBitmap(data.qrCodeBase64))
                findViewById<TextView>(R.id.tv_tempStoreName).text = data.shopName
                findViewById<TextView>(R.id.tv_tempAddress).text = data.address
            }
            val tempImageView = tempView.findViewById<ImageView>(R.id.iv_tempImage)
            //数据
            DownloadUtils.download(list, object : DownloadUtils.OnDownloadListener2 {
                // current is zero-based, so the second of five files shows "2/5".
                override fun onDownloading(total: Int, current: Int, file: File) {
                    progressView.visibility = View.VISIBLE
                    progressView.text = "${current + 1}/${total}"
                    // File 0 is the template background. Its bitmap is set into the template, then
                    // the whole template view is turned into a bitmap and saved. Other files are
                    // decoded directly, and any that decode to null are skipped.
                    if (current == 0) {
                        //template
                        Uri.fromFile(file).toString().getGlideBitmap(activity) {
                            tempImageView.setImageBitmap(it)
                            _Views.getBitmap(tempView) { bitmap ->
                                _Bitmaps.saveBitmapToGallery(activity, bitmap)
                            }
                        }
                    } else {
                        //素材
                        val bitmap = BitmapFactory.decodeFile(file.path)
                        if (bitmap != null) {
                            _Bitmaps.saveBitmapToGallery(activity, bitmap)
                        }
                    }
                }

                // Once the whole list completes, the loading dialog closes and the success dialog
                // takes over.
                override fun onDownloadSuccess(list: List<File>) {
                    dismiss()
                    showMaterialSuccess(activity)
                }
            })
        }
    }

    /**
     * 输入拒绝激活理由
     */
    fun showInputReject(activity: Activity, callback: (String) -> Unit) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_input_reject)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            val editText = findViewById<EditText>(R.id.edit_message)
            val countView = findViewById<TextView>(R.id.tv_count)
            val confirmView = findViewById<View>(R.id.tv_confirm)
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // The counter shows the current length against 50, for example "12/50". Confirm is
                // enabled only while the text is non-empty.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    countView.text = "${s.length}/50"
                    confirmView.isEnabled = s.isNotEmpty()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
            findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
            // The empty check repeats the watcher's rule because the watcher fires only on change.
            // Before any typing, confirm has whatever enabled state the layout gives it.
            confirmView.setOnClickListener {
                val message = editText.text.toString()
                if (message.isEmpty()) {
                    activity.toast("请填写拒绝激活理由")
                    return@setOnClickListener
                }
                callback(message)
                dismiss()
            }
            show()
        }
    }

    /**
     * 确认激活
     */
    fun showAgreeConfirm(activity: Activity, callback: () -> Unit = {}) {
        // Asks the user to confirm; the callback runs before dismiss, and cancel just dismisses.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_agree_confirm)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                callback()
                dismiss()
            }
            show()
        }
    }
}
