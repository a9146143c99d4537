/*
 * Shows the detail screen for one goods SKU and keeps it in step with the variant the user picks.
 * onCreate reads the SKU id and an optional quantity from the intent and wires the views.
 * initRequest then builds three loaders and starts the goods-info one. When that load completes it
 * calls initData, which fills the whole screen, reloads coupons and package rules, and builds a
 * GoodsAttrDialog the first time. That dialog's callback feeds a new variant back into initData,
 * and with code 1 it also requests share QR data, which opens a share dialog. changeInfo shows the
 * customer-service unread count and is driven both by EventBus events and by initData.
 */
package com.syrazo.niujia.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.GoodsCouponActiveEntity
import com.syrazo.niujia.entity.GoodsInfoEntity
import com.syrazo.niujia.entity.WxGoodsEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.QiYu
import com.syrazo.niujia.tools.formatRMBPrice
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.widget.TTFTextView
import com.syrazo.niujia.widget.dialog.GoodsAttrDialog
import com.qiyukf.unicorn.api.Unicorn
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Views
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.core.widget.view._TextView
import com.selsaza.core.widget.view._ViewPager
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.CircleCropBorder
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GoodsDetailActivity : BaseActivity() {

    //商品ID
    private lateinit var skuId: String
    /**
     * Optional quantity read from an intent extra; it may be null and is sent unchanged with the
     * first goods-info request.
     */
    private var quantity: String? = null

    /**
     * Last goods info shown; it is null until the first load completes, which is why onClick reads
     * it with safe access.
     */
    private var data: GoodsInfoEntity? = null

    /**
     * Goods-info loader; its completion is the only entry from the network into initData.
     */
    private lateinit var loadData: LoadData<GoodsInfoEntity>
    /**
     * Share QR loader; it is refreshed only from the attribute dialog callback when the code is 1.
     */
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    /**
     * Coupon and package-rule loader, refreshed by initData for every variant shown.
     */
    private lateinit var activeData: LoadData<GoodsCouponActiveEntity>

    /**
     * Built on the first initData only, so GoodsAttrDialog.initData is called just once, with the
     * first loaded data.
     */
    private var attrDialog: GoodsAttrDialog? = null

    /**
     * setContentView must come before any findViewById, and skuId must be set before initRequest
     * sends it; a missing extra sends an empty skuId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_goods_detail)
        skuId = intent?.getStringExtra("EXTRA-ID") ?: ""
        quantity = intent?.getStringExtra("SFSAFAFS")
        // Paired with the unregister in onDestroy, so changeInfo receives events only while this
        // activity exists.
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    /**
     * Init Request
     */
    private fun initRequest() {

        activeData = LoadData(Api.GoodsCouponActive, this)
        // A null result.data leaves every coupon and package section as it already is.
        activeData._setOnLoadingListener(object : SimpleRequestListener<GoodsCouponActiveEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsCouponActiveEntity>) {
                result.data?.let { active ->
                    active.couponList?.takeIf { it.isNotEmpty() }?.let {
                        // Either non-empty list shows the shared layout_activeCoupon container;
                        // nothing here hides it again.
                        findViewById<LinearLayout>(R.id.layout_activeCoupon).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerViewCoupon).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerViewCoupon).adapter = object : _BaseRecyclerAdapter<GoodsCouponActiveEntity.Coupon>(R.layout.item_list_goods_coupon, active.couponList) {

                            override fun bindViewHolder(itemView: _ViewHolder, position: Int, item: GoodsCouponActiveEntity.Coupon) {
                                // couponType "1" gives full-reduction text and any other type
                                // gives discount text. For example, orderMoneyMin "100.00" with
                                // discountMoney "20.50" gives 满100元减20.5元, because "0.##" drops
                                // trailing zeros and keeps at most two decimals. A blank amount
                                // leaves its slot empty.
                                if (item.couponType == "1") {//满减
                                    itemView.getView<TextView>(R.id.tv_name).text = "满${if (item.orderMoneyMin.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(item.orderMoneyMin))}元减${if (item.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(item.discountMoney))}元"
                                } else {//满折
                                    itemView.getView<TextView>(R.id.tv_name).text = "满${if (item.orderMoneyMin.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(item.orderMoneyMin))}元打${if (item.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(item.discountMoney))}折"
                                }
                            }
                        }
                    } ?: {
                        // This immediately invoked lambda runs only when couponList is null or
                        // empty; it hides the coupon list but leaves layout_activeCoupon alone.
                        findViewById<RecyclerView>(R.id.recyclerViewCoupon).visibility = View.GONE
                    }()

                    active.packageRuleList?.takeIf { it.isNotEmpty() }?.let {
                        findViewById<LinearLayout>(R.id.layout_activeCoupon).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.layout_active).visibility = View.VISIBLE
                        findViewById<_RecyclerView>(R.id.recyclerViewActive).adapter = object : _BaseRecyclerAdapter<GoodsCouponActiveEntity.PackageRule>(R.layout.item_list_goods_active_coupon, active.packageRuleList) {

                            override fun bindViewHolder(itemView: _ViewHolder, position: Int, item: GoodsCouponActiveEntity.PackageRule) {
                                itemView.getView<ImageView>(R.id.iv_image).let { ivImage ->
                                    Glide.with(ivImage).load(item.frontCoverImage?.refererUrl())
                                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(5.dp())))
                                                    .error(R.drawable.round_gray_6_bg)
                                                    .placeholder(R.drawable.round_gray_6_bg)
                                                    .fallback(R.drawable.round_gray_6_bg))
                                            .into(ivImage)
                                }
                                itemView.getView<TextView>(R.id.tv_name).text = item.packageName
                                // packageDiscount is put after the yuan sign as given, without
                                // number formatting.
                                itemView.getView<TextView>(R.id.tv_market).text = "¥${item.packageDiscount}"
                            }
                        }
                    } ?: {
                        // Runs only for a null or empty packageRuleList and hides just the package
                        // section.
                        findViewById<LinearLayout>(R.id.layout_active).visibility = View.GONE
                    }()
                }
            }
        })

        qrcodeData = LoadData(Api.WxGoodsQR, this)
        // The progress listener wraps the request, and its completion passes result.data straight
        // to the share dialog.
        qrcodeData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(this@GoodsDetailActivity, result.data)
            }
        })

        loadData = LoadData(Api.GoodsInfo, this)
        // LoadingHelper is given layout_context and this loader; on completion, result.data goes
        // to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsInfoEntity>(findViewById(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsInfoEntity>) {
                initData(result.data)
            }
        })
        // First goods-info request; later variants come from the dialog callback instead of a new
        // request here.
        loadData._refreshData("skuId" to skuId, "quantity" to quantity)
    }

    /**
     * Routes six views' clicks to onClick, sets up the WebView that renders the detail HTML, fades
     * the title bar as the page scrolls, and keeps the pager's page label current.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_hintTaxPrice).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_tax).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_commentMore).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_date).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_service).setOnClickListener(this)

        //WebView Init
        @Suppress("DEPRECATION")
        findViewById<WebView>(R.id.webView).settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        // Wide viewport together with overview mode lets the detail HTML be laid out to the screen
        // width.
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        // Returning true consumes long presses, so the WebView does not act on them.
        findViewById<WebView>(R.id.webView).setOnLongClickListener { true }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Adds a Referer header to requests and loads images with it
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
                request.requestHeaders?.put("Referer", Constant.BASE_HOST)
                // If the default client returns a response, it is used unchanged; otherwise the
                // image handling below decides.
                super.shouldInterceptRequest(view, request)?.let { return it }
                val url = request.url.toString()
                // Only http or https URLs ending in ".jpg", ".png" or ".gif" are fetched here.
                url.takeIf {
                    it.startsWith("http")
                }?.takeIf {
                    // The suffix test covers the whole URL, so "a.png?w=1" does not match and the
                    // WebView loads it the usual way.
                    it.endsWith(".jpg") || it.endsWith(".png") || it.endsWith(".gif")
                }?.let {
                    try {
                        val conn = URL(url).openConnection() as HttpURLConnection
                        conn.doInput = true
                        conn.addRequestProperty("Referer", Constant.BASE_HOST)
                        conn.connect()
                        // The response always says image/jpeg with status 200, whatever the image
                        // really is. The WebView reads the connection's input stream, which throws
                        // on HTTP error codes and lands in the catch block.
                        return WebResourceResponse("image/jpeg", "UTF-8", 200, "reasonPhrase", LinkedHashMap(), conn.inputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure returns null, and the WebView then fetches the URL itself.
                        return null
                    }
                }
                return null
            }
        }
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            findViewById<_LinearLayout>(R.id.layout_title).let {
                // Alpha rises linearly over the first 800 px, so scrollY 200 gives 0.25. Past 800
                // it is set to 1 only if it is not already 1.
                if (scrollY < 800) {
                    it.alpha = scrollY * 1F / 800
                } else if (it.alpha != 1F) {
                    it.alpha = 1F
                }
            }
        }

        //init Page Change Listener
        findViewById<_ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // position is zero-based, so the third of five pages reads "3/5".
                findViewById<_TextView>(R.id.tv_page).text = "${position + 1}/${findViewById<_ViewPager>(R.id.viewPager).adapter?.count}"
            }
        })
    }

    /**
     * Called both by the goods loader and by the dialog callback with a new variant, so every view
     * it touches is reset each time rather than only set once.
     */
    internal fun initData(data: GoodsInfoEntity) {
        this.data = data
        changeInfo(Constant.NOTIFY_CHANGE_KEFU_MESSAGE)
        if (attrDialog == null) {
            attrDialog = GoodsAttrDialog(this)
            attrDialog!!.initData(data)
            // The result is cast to GoodsInfoEntity and redrawn through initData; code 1 also
            // requests share QR data for that variant's skuId and quantity.
            attrDialog!!._setOnCallBackListener { code: Int, result: Any? ->
                val entity = result as GoodsInfoEntity
                initData(entity)
                if (code == 1) {
                    qrcodeData._refreshData("skuId" to entity.skuId, "quantity" to entity.quantity)
                }
            }
        }
        // Coupon and package rules are reloaded for every variant shown, with that variant's skuId
        // and quantity.
        activeData._refreshDataWithQueue("skuId" to data.skuId, "quantity" to data.quantity)
        // goodsImages is a comma-separated URL list, one page per entry, so "a,b" gives two pages;
        // null gives a null item list.
        findViewById<_ViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<String>(R.layout.item_page_image, data.goodsImages?.split(",")) {
            override fun bindViewHolder(itemView: _BasePagerAdapter._ViewsHolder, position: Int, item: String?) {
                itemView.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it).load(item?.refererUrl()).into(it)
                }
            }
        }

        // A null or empty review list turns the "more" link into a plain "暂无评论" label. It clears
        // the click listener and the arrow drawable. A later variant with reviews gets the link
        // back as the layout has it.
        findViewById<TextView>(R.id.tv_commentMore).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_commentMore).text = "查看全部 ›"
        data.goodsReviewList?.takeIf { it.isNotEmpty() } ?: {
            findViewById<TextView>(R.id.tv_commentMore).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_commentMore).text = "暂无评论"
            findViewById<TextView>(R.id.tv_commentMore).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }()
        // The count is the full list size, even though the horizontal list below shows at most
        // three cards.
        findViewById<TextView>(R.id.tv_commentCount).text = "商品评论 (${data.goodsReviewList?.size ?: 0})"
        // Exactly one review uses the vertical item layout. Zero or several reviews use the
        // horizontal list, capped at three cards.
        if ((data.goodsReviewList?.size ?: 0) == 1) {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@GoodsDetailActivity, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GoodsInfoEntity.GoodsReview>(R.layout.item_list_goods_detail_comment2, data.goodsReviewList) {

                override fun bindViewHolder(itemView: _ViewHolder, position: Int, item: GoodsInfoEntity.GoodsReview) {
                    itemView.getView<ImageView>(R.id.iv_header).let { ivHeader ->
                        Glide.with(ivHeader).load(item.memberImages?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5F), Color.parseColor("#D9D9D9")))
                                        .error(R.drawable.ic_default_circle_header)
                                        .placeholder(R.drawable.ic_default_circle_header)
                                        .fallback(R.drawable.ic_default_circle_header))
                                .into(ivHeader)
                    }
                    itemView.getView<TextView>(R.id.tv_name).text = item.memberName
                    itemView.getView<RatingBar>(R.id.ratingBar).rating = item.score
                    itemView.getView<TextView>(R.id.tv_message).text = item.reviewsContent
                }
            }
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@GoodsDetailActivity, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GoodsInfoEntity.GoodsReview>(R.layout.item_list_goods_detail_comment, data.goodsReviewList) {

                override fun bindViewHolder(itemView: _ViewHolder, position: Int, item: GoodsInfoEntity.GoodsReview) {
                    itemView.getView<ImageView>(R.id.iv_header).let { ivHeader ->
                        Glide.with(ivHeader).load(item.memberImages?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5F), Color.parseColor("#D9D9D9")))
                                        .error(R.drawable.ic_default_circle_header)
                                        .placeholder(R.drawable.ic_default_circle_header)
                                        .fallback(R.drawable.ic_default_circle_header))
                                .into(ivHeader)
                    }
                    itemView.getView<TextView>(R.id.tv_name).text = item.memberName
                    itemView.getView<RatingBar>(R.id.ratingBar).rating = item.score
                    itemView.getView<TextView>(R.id.tv_message).text = item.reviewsContent
                    // itemCount here is the capped count, so with five reviews the card at
                    // position 2 is last and hides its v_empty spacer.
                    if (position == itemCount - 1) {
                        itemView.getView<View>(R.id.v_empty).visibility = View.GONE
                    } else {
                        itemView.getView<View>(R.id.v_empty).visibility = View.VISIBLE
                    }
                }

                // Caps the list at three: five reviews give 3, two give 2.
                override fun getItemCount(): Int = super.getItemCount().takeIf { it > 3 }?.let { 3 } ?: super.getItemCount()
            }
        }
        // A fresh adapter starts on the first page, so the label resets to "1/N" for the new image
        // count.
        findViewById<_TextView>(R.id.tv_page).text = "1/${findViewById<_ViewPager>(R.id.viewPager).adapter?.count}"

        // Default pricing shows priceRetailForShow with the tax hint text. This must run before
        // the specialOfferInfo block so that going from an offer variant to a plain one restores
        // it.
        findViewById<TTFTextView>(R.id.tv_price).text = data.priceRetailForShow.formatRMBPrice(18, 18, true)
        findViewById<ImageView>(R.id.iv_tax).visibility = View.GONE
        findViewById<TextView>(R.id.tv_hintTaxPrice).visibility = View.VISIBLE
        // A non-null specialOfferInfo overrides the default price: it shows priceRetail, the tax
        // icon and the activity name, and hides the hint text.
        data.specialOfferInfo?.let { actInfo ->
            findViewById<LinearLayout>(R.id.layout_activeCoupon).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_activeName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_coupon).text = actInfo.actName
            findViewById<TTFTextView>(R.id.tv_price).text = data.priceRetail.formatRMBPrice(18, 18)
            findViewById<ImageView>(R.id.iv_tax).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hintTaxPrice).visibility = View.GONE
        }
        // tradeType "1" shows the plain name and hides layout_hint; any other value, null
        // included, adds the tag image before the name and shows layout_hint.
        if ((data.tradeType ?: "") == "1") {
            findViewById<TextView>(R.id.tv_name).text = data.goodsName
            findViewById<_LinearLayout>(R.id.layout_hint).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_name).text = _Span.newSpan("tab")
                    .setImage(R.drawable.ic_goods_trade_tag4)
                    .append(" ").append(data.goodsName)
                    .build()
            findViewById<_LinearLayout>(R.id.layout_hint).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.iv_logo).let {
            Glide.with(it).load(data.frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                    .into(it)
        }
        findViewById<TextView>(R.id.tv_brand).text = data.nationName
        // Every attr's skuList is scanned and the last sku with isCurrent "1" wins; if none
        // matches, 暂无效期 is shown.
        var date: String? = null
        data.attrList?.let {
            for (attr in it) {
                attr.skuList?.let {
                    for (spec in it) {
                        if ("1" == spec.isCurrent) {
                            date = "${spec.attrNames}， ${spec.specName}， ${spec.termOfValidity}"
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_date).text = date ?: "暂无效期"
        findViewById<TextView>(R.id.tv_goodsSn).text = data.goodsId
        findViewById<ImageView>(R.id.iv_country).let {
            Glide.with(it).load(data.nationalFlagIconUrl?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(it)
        }
        // The goodsDetail fragment is wrapped in a fixed-viewport page whose CSS stretches every
        // img to full width; its image requests go through shouldInterceptRequest above.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; width:100%;}</style></head><body  style=\"margin:0;padding:0\">" + data.goodsDetail + "</body></html>", "text/html", "UTF-8", null);
        // Checks run in order: status "0", then offSale "1", then zero inventory, then share. So
        // status "0" with offSale "1" still shows the disabled 商品已下架.
        if (data.status == "0") {
            findViewById<TextView>(R.id.tv_share).isEnabled = false
            findViewById<TextView>(R.id.tv_share).text = "商品已下架"
        } else if (data.offSale == "1") {
            findViewById<TextView>(R.id.tv_share).isEnabled = true
            findViewById<TextView>(R.id.tv_share).text = "查看其它商品"
            // Replaces the activity listener with finish; the share branch below sets this
            // activity as the listener again for later variants.
            findViewById<TextView>(R.id.tv_share).setOnClickListener {
                finish()
            }
        } else if (data.inventoryNumber == 0) {
            findViewById<TextView>(R.id.tv_share).isEnabled = false
            findViewById<TextView>(R.id.tv_share).text = "缺货"
        } else {
            findViewById<TextView>(R.id.tv_share).isEnabled = true
            findViewById<TextView>(R.id.tv_share).text = "分享"
            findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        }
    }

    /**
     * tv_date and tv_share both open the attribute dialog; before the first load, attrDialog is
     * null and the click does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_hintTaxPrice, R.id.iv_tax -> DialogUtils.showTaxHint(this)
            // The comment list is opened with the skuId from the intent, not with the variant
            // currently shown.
            R.id.tv_commentMore -> Intents.internalStartActivity(this, GoodsCommentListActivity::class.java, arrayOf("EXTRA-ID" to skuId))
            R.id.tv_date, R.id.tv_share -> attrDialog?.show()
            R.id.tv_service -> QiYu.openServiceActivity(this, "商品详情", data?.goodsName)
        }
    }

    /**
     * EventBus delivers String events here, and initData also calls it directly; every key except
     * NOTIFY_CHANGE_KEFU_MESSAGE is ignored.
     */
    @Subscribe
    fun changeInfo(key: String) {
        if (key == Constant.NOTIFY_CHANGE_KEFU_MESSAGE) {
            // A positive unread count shows the badge with that number; zero hides it.
            if (Unicorn.getUnreadCount() > 0) {
                findViewById<TextView>(R.id.tv_unReadCount).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unReadCount).text = "${Unicorn.getUnreadCount()}"
            } else {
                findViewById<TextView>(R.id.tv_unReadCount).visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
