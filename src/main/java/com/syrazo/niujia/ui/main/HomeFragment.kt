/*
 * Drives the home tab: a pull-to-refresh screen with store earnings figures, a rotating notice
 * line, a banner pager, opening adverts, and a paged feed of material posts filtered by category
 * tabs. A refresh starts with the home request, and only its success chains the material reload
 * (with the current categoryId) and the sales figures before initData fills the notice, banner and
 * advert views. Category tabs load separately and are reused while cached. The notice ticker runs
 * on a Handler and is cancelled and reposted across initData, onResume and onPause, while an
 * EventBus subscription from onViewCreated to onDestroyView keeps the store header current.
 */
package com.syrazo.niujia.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.HomeEntity
import com.syrazo.niujia.entity.MaterialCategoryEntity
import com.syrazo.niujia.entity.MaterialListEntity
import com.syrazo.niujia.entity.StoreSalesEntity
import com.syrazo.niujia.entity.WxGoodsEntity
import com.syrazo.niujia.entity.WxStoreEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.clipExpandToTextView
import com.syrazo.niujia.tools.formatBigDoubleValue
import com.syrazo.niujia.tools.formatBigIntValue
import com.syrazo.niujia.tools.formatRoundRMB
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.syrazo.niujia.ui.common.WebInfoActivity
import com.syrazo.niujia.ui.goods.GoodsDetailActivity
import com.syrazo.niujia.ui.store.ClientManagerActivity
import com.syrazo.niujia.ui.store.MoneyManagerActivity
import com.syrazo.niujia.ui.store.SalesDetailActivity
import com.syrazo.niujia.widget.LinePageIndicator
import com.syrazo.niujia.widget.TTFTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._HFRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Permissions
import com.selsaza.core.utils._Systems
import com.selsaza.core.utils._Views
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.core.widget.view._FrameLayout
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.CircleCropBorder
import com.selsaza.kotlin.internalStartActivity
import com.selsaza.kotlin.internalStartActivityForResult

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The fragment is itself the click listener for the nine statistics cells and the share and sales
 * buttons, which initView registers and onClick dispatches by view id.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Feed adapter; initView wraps it in a footer-capable adapter, and the material listener
     * replaces or appends its items.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    /**
     * Tab adapter; it holds only the catch-all entry until the category request replaces its list.
     */
    private lateinit var categoryAdapter: _BaseRecyclerAdapter<MaterialCategoryEntity>
    /**
     * Each LoadData below is bound to one Api endpoint and this fragment; all are built in
     * initRequest, so none may be touched before onViewCreated has run it.
     */
    private lateinit var categoryData: LoadData<List<MaterialCategoryEntity>>
    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var materialData: LoadData<MaterialListEntity>
    private lateinit var qrGoodsData: LoadData<WxGoodsEntity>
    /**
     * Its own listener does nothing with results; here the store QR is consumed through callbacks
     * passed to _refreshDataWithExtra in the download and share handlers.
     */
    internal lateinit var qrStoreData: LoadData<WxStoreEntity>
    private lateinit var salesData: LoadData<StoreSalesEntity>

    /**
     * Selected category; null stands for the catch-all tab, whose id is also null, so that tab is
     * highlighted at start and null is what the first material request sends.
     */
    private var categoryId: String? = null
    /**
     * Latest home payload, kept so noticeTicker can read the message list after initData returns.
     */
    private var data: HomeEntity? = null
    /**
     * Guards the opening advert so it appears once per fragment instance, not on every refresh.
     */
    private var isShowOpenAdvert = false
    /**
     * Running counter for the ticker; it is not reset when new data arrives, and the modulo in the
     * ticker keeps the lookup inside the current list.
     */
    private var index = 0
    /**
     * Footer inflated in initView; the material listener shows it only when no further page is
     * available.
     */
    private var footView: View? = null

    /**
     * Handler() with no argument binds to the looper of the creating thread, the main thread for a
     * fragment, so ticker runs can touch views.
     */
    private val handler = Handler()
    /**
     * Rotates notices: with two or more messages each run advances index, shows the message at
     * index modulo size and reschedules itself 6 s later. Example with three messages and index 0:
     * successive runs show entries 1, 2, 0, 1, so the first rotated notice is the second entry. A
     * single message is set once with no reposting, and a missing or empty list ends the chain.
     */
    private val noticeTicker: Runnable = object : Runnable {
        override fun run() {
            val messageList = data?.messageList
            if (messageList.isNullOrEmpty()) {
                return
            }
            if (messageList.size == 1) {
                val message = messageList.first()
                requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setCurrentText(message.title)
                requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setOnClickListener {
                    internalStartActivity(WebInfoActivity::class.java, "EXTRA-ID" to message.id)
                }
                return
            }
            index += 1
            val message = data!!.messageList[index % data!!.messageList.size]
            requireView().findViewById<TextSwitcher>(R.id.textSwitcher).showNext()
            requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setCurrentText(message.title)
            // The click target is rebound on every tick so a tap opens the notice currently
            // displayed, not an earlier one.
            requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setOnClickListener {
                internalStartActivity(WebInfoActivity::class.java, "EXTRA-ID" to message.id)
            }
            // The repost happens only from inside run, so one removeCallbacks call is enough to
            // stop the whole chain.
            handler.postDelayed(this, 6000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A zero-saturation color matrix on the hardware layer's paint renders the entire view
        // tree in grayscale.
        if (UserInfoManager.isGrayTheme) {
            val paint = Paint()
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0f)
            paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        // initView must come first: initRequest's callbacks use adapter, categoryAdapter and
        // footView, and the autoRefresh at its end can start those callbacks.
        initView()
        initRequest()
        // Registration here is matched by the unregister in onDestroyView, so each recreated view
        // registers exactly once.
        EventBus.getDefault().register(this)
    }

    /**
     * Builds every LoadData with its listener, then wires pull-to-refresh and load-more and starts
     * an automatic refresh. The category request is started directly; the home request is started
     * by the refresh listener, and its success in turn starts the material and sales loads.
     */
    private fun initRequest() {
        // Fills nine figures: amounts go through the double formatter, the three member counts
        // through the integer one. A null result.data leaves the previous numbers on screen.
        salesData = LoadData<StoreSalesEntity>(Api.StoreSales, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<StoreSalesEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreSalesEntity>) {
                    result.data?.apply {
                        requireView().findViewById<TTFTextView>(R.id.tv_totalEarnings).text = allIncome.formatBigDoubleValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_unEarnings).text = unIncomeAmount.formatBigDoubleValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_canEarnings).text = canWithdrawAmount.formatBigDoubleValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_totalSales).text = allSaleAmount.formatBigDoubleValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_todaySales).text = daySaleAmount.formatBigDoubleValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_monthSales).text = monthSaleAmount.formatBigDoubleValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_totalUser).text = memberCount.formatBigIntValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_todayUser).text = dayMemberCount.formatBigIntValue()
                        requireView().findViewById<TTFTextView>(R.id.tv_monthUser).text = monthMemberCount.formatBigIntValue()
                    }
                }
            })
        }
        qrStoreData = LoadData<WxStoreEntity>(Api.WxStoreQR, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<WxStoreEntity>(this) {
                // 结果由各处的_refreshDataWithExtra回调处理
                override fun __onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                }
            })
        }
        // Each completion opens the goods share dialog with result.data; it is started from a feed
        // item's share button with that item's skuId and quantity.
        qrGoodsData = LoadData<WxGoodsEntity>(Api.WxGoodsQR, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                    DialogUtils.showShareGoods(requireActivity(), result.data)
                }
            })
        }
        categoryData = LoadData<List<MaterialCategoryEntity>>(Api.MaterialCategory, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<List<MaterialCategoryEntity>>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<MaterialCategoryEntity>>) {
                    // The catch-all entry with a null id always comes first, so a null payload
                    // still leaves one tab; two categories from the server give three tabs.
                    val list = ArrayList<MaterialCategoryEntity>()
                    list.add(MaterialCategoryEntity("全部", null))
                    result.data?.apply {
                        list.addAll(this)
                    }
                    categoryAdapter._setItemToUpdate(list)
                }
            })
        }
        // Started here instead of on refresh; the refresh listener repeats it only when nothing is
        // cached.
        categoryData._refreshData()
        materialData = LoadData<MaterialListEntity>(Api.MaterialList, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<MaterialListEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MaterialListEntity>) {
                    // Both completion and error close the load-more indicator; the refresh spinner
                    // belongs to the home request.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(0)
                    // A refresh replaces the list and shows the tab strip and material section
                    // only when items exist; any other load appends its page.
                    if (request.isRefresh) {
                        adapter._setItemToUpdate(result.data.listData)
                        if (adapter._isEmpty()) {
                            requireView().findViewById<FrameLayout>(R.id.layout_tab).visibility = View.GONE
                            requireView().findViewById<_LinearLayout>(R.id.layout_material).visibility = View.GONE
                        } else {
                            requireView().findViewById<FrameLayout>(R.id.layout_tab).visibility = View.VISIBLE
                            requireView().findViewById<_LinearLayout>(R.id.layout_material).visibility = View.VISIBLE
                        }
                    } else {
                        adapter._addItemToUpdate(result.data.listData)
                    }
                    // Footer and load-more act as opposites: with more pages the footer hides and
                    // load-more stays enabled; on the last page the footer appears and load-more
                    // is switched off so no further page is requested.
                    if (materialData.hasMoreData()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                        footView?.visibility = View.GONE
                    } else {
                        footView?.visibility = View.VISIBLE
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(true)
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                    }
                }

                override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<MaterialListEntity>?, isException: Boolean, message: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(0)
                }

            })
        }
        // Success closes the refresh spinner, reloads materials for the current categoryId and the
        // sales figures, then fills the header views. On error only the spinner closes, so
        // materials and sales keep their last state.
        homeData = LoadData<HomeEntity>(Api.Home, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    materialData._refreshData("categoryId" to categoryId)
                    salesData._refreshData()
                    initData(result.data)
                }

                override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>?, isException: Boolean, message: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
                }
            })
        }
        homeData._setRequestParams()
        // When homeData._refreshData returns false the spinner is closed at once with no delay;
        // categories are refetched only when there is no cache of them.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            if (!homeData._refreshData()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
            }
            if (!categoryData._hasCache()) {
                categoryData._refreshData()
            }
        }
        // Same pattern for paging: if _reLoadData(false) returns false, the load-more indicator is
        // closed immediately instead of waiting for a callback.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if (!materialData._reLoadData(false)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(0)
            }
        }
        // autoRefresh fires the refresh listener above, which sends the first home request.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    /**
     * Binds click targets, builds the footer, the collapsing-header effects, the notice switcher
     * and both adapters; it runs before initRequest.
     */
    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.layout_11).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_12).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_13).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_21).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_22).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_23).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_31).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_32).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_33).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_share).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_sales).setOnClickListener(this)
        // Pixel distance over which the top background fades in; dp converts 100 dp for the
        // current screen density.
        val fadeDistance = dp(100)
        // Inflated against the RecyclerView with attachToRoot false so it takes that parent's
        // layout params without being added; the footer adapter adds it later.
        footView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_list_footer, requireView().findViewById<_RecyclerView>(R.id.recyclerView), false)
        //监听AppBarLayout的偏移量，控制顶部背景的透明度和tab背景的显示
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener { appBarLayout: AppBarLayout?, offset: Int ->
            val layout_bg = requireView().findViewById<FrameLayout>(R.id.layout_bg)
            // 偏移量达到阈值时背景完全不透明，已经不透明时不再重复设置
            if ((Math.abs(offset) >= fadeDistance)) {
                // 不透明
                if (layout_bg.alpha != 1f) {
                    // Below the threshold alpha is |offset| divided by fadeDistance: with
                    // fadeDistance 300 px, offset -150 gives 0.5, and any offset of 300 px or more
                    // pins it at 1.
                    layout_bg.alpha = 1f
                }
            } else {
                // 设置alpha不断渐变
                layout_bg.alpha = Math.abs(offset) * 1f / fadeDistance
            }
            // The equality holds only when the bar has scrolled until just the tab background's
            // height remains, e.g. a 600 px bar with a 120 px tab background at offset -480; every
            // other offset hides it.
            val layout_tabBg = requireView().findViewById<FrameLayout>(R.id.layout_tabBg)
            // 完全折叠（tab吸顶）时显示tab背景，否则隐藏
            if ((Math.abs(offset) + layout_tabBg.height == appBarLayout!!.height)) {
                if (layout_tabBg.visibility != View.VISIBLE) {
                    layout_tabBg.visibility = View.VISIBLE
                }
            } else {
                if (layout_tabBg.visibility != View.GONE) {
                    layout_tabBg.visibility = View.GONE
                }
            }
        }

        // The factory builds each of the switcher's child views from the notify item layout;
        // showNext and setCurrentText in the ticker work on those children.
        requireView().findViewById<TextSwitcher>(R.id.textSwitcher).setFactory {
            LayoutInflater.from(requireActivity()).inflate(R.layout.item_switcher_notify, null, false)
        }
        // Binds one material post: keyword tags, text folded at four lines, an image grid capped
        // at three until expanded, an optional goods card, and a download action.
        adapter = object : _BaseRecyclerAdapter<MaterialListEntity.Item>(R.layout.item_list_material) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MaterialListEntity.Item) {
                // Tags come from splitting keyWord on commas and wrapping each in #...#, so "a,b"
                // shows "#a#" and "#b#"; a blank keyword hides the tag row.
                if (item.keyWord.isNullOrBlank()) {
                    holder.getView<RecyclerView>(R.id.recyclerViewTag).visibility = View.GONE
                } else {
                    holder.getView<RecyclerView>(R.id.recyclerViewTag).visibility = View.VISIBLE
                    holder.getView<RecyclerView>(R.id.recyclerViewTag).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_material_tag, item.keyWord?.split(",")) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, tag: String?) {
                            holder.getView<TextView>(R.id.tv_name).text = "#$tag#"
                        }
                    }
                }
                // tv_message.isSelected serves as the expanded flag shared by the text and the
                // image grid: unselected caps the grid at three images, selected shows them all.
                val tv_message = holder.getView<TextView>(R.id.tv_message)
                val articleTitle = item.articleTitle
                val imageAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_material_image, item.imageList) {
                    override fun bindViewHolder(imageHolder: _ViewHolder, imagePosition: Int, imageUrl: String?) {
                        Glide.with(imageHolder.getView<ImageView>(R.id.iv_image)).load(imageUrl?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(4)))).error(R.drawable.round_gray_4_bg).placeholder(R.drawable.round_gray_4_bg).fallback(R.drawable.round_gray_4_bg)).into(imageHolder.getView<ImageView>(R.id.iv_image))
                        // While collapsed, the third cell (position 2) carries a "+N" overlay with
                        // N the full count minus three, so seven images show "+4"; tapping it
                        // marks the post expanded and redraws the grid with every image. Other
                        // cells, and an expanded grid, clear both overlay and listener so recycled
                        // holders don't keep stale ones.
                        if (imagePosition == 2 && !tv_message.isSelected) {
                            // super.getItemCount gives the uncapped count; the override below
                            // would return at most three.
                            val itemCount = super.getItemCount()
                            if (itemCount > 3) {
                                imageHolder.getView<View>(R.id.layout_count).visibility = View.VISIBLE
                                imageHolder.getView<TextView>(R.id.tv_count).text = "+" + (itemCount - 3)
                                imageHolder.getView<TextView>(R.id.tv_count).setOnClickListener {
                                    if (!tv_message.isSelected) {
                                        tv_message.isSelected = true
                                        notifyDataSetChanged()
                                    }
                                }
                            } else {
                                imageHolder.getView<View>(R.id.layout_count).visibility = View.GONE
                                imageHolder.getView<TextView>(R.id.tv_count).setOnClickListener(null)
                            }
                        } else {
                            imageHolder.getView<View>(R.id.layout_count).visibility = View.GONE
                            imageHolder.getView<TextView>(R.id.tv_count).setOnClickListener(null)
                        }
                        imageHolder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                            // Opens the photo viewer with the post's full image list and the
                            // tapped position.
                            internalStartActivity(PhotoViewActivity::class.java, "SFSAFAFS" to item.imageList, "ASDFASDFASF" to imagePosition)
                        }
                    }

                    // Example: five images give three cells while collapsed and five once
                    // expanded.
                    override fun getItemCount(): Int {
                        if (!tv_message.isSelected) {
                            //1 - 默认
                            return Math.min(3, super.getItemCount())
                        } else {
                            //2 - 展开
                            return super.getItemCount()
                        }
                    }
                }
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = imageAdapter
                tv_message.clipExpandToTextView(imageAdapter, articleTitle, maxLine = 4, expand = "  全文", fold = "  收起", textColor = Color.parseColor("#9581FC"))
                // A blank skuId or "0" means the post has no linked goods, so the card is hidden.
                if (item.skuId.isNullOrBlank() || item.skuId == "0") {
                    holder.getView<View>(R.id.layout_goods).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_goods).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_goods).setOnClickListener {
                        internalStartActivity(GoodsDetailActivity::class.java, "EXTRA-ID" to item.skuId, "SFSAFAFS" to item.quantity)
                    }
                    // A commission that can't be parsed or equals zero hides the earnings row;
                    // "abc" and "0.00" both hide it.
                    if ((item.commission.toDoubleOrNull() ?: 0.0) == 0.0) {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                    }
                    Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(item.goodsFrontCoverImage?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(4)))).error(R.drawable.round_gray_4_bg).placeholder(R.drawable.round_gray_4_bg).fallback(R.drawable.round_gray_4_bg)).into(holder.getView<ImageView>(R.id.iv_image))
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                    // A blank commission leaves only "¥"; otherwise it is parsed (unparseable text
                    // becomes 0.0) and formatted to two decimals.
                    holder.getView<TextView>(R.id.tv_earnings).text = "¥" + item.commission.let { if (it.isNullOrBlank()) "" else _Doubles.format(it.toDoubleOrNull() ?: 0.0, 2, true) }
                    holder.getView<TextView>(R.id.tv_tax).text = "税金:¥" + item.taxes + "起"
                    holder.getView<TextView>(R.id.tv_tax2).text = "税前:¥" + item.priceRetail + "起"
                    // Falls back to priceTaxes when priceTaxForShow is null.
                    holder.getView<TextView>(R.id.tv_market).text = (item.priceTaxForShow ?: item.priceTaxes).formatRoundRMB(15)
                    // Requests this item's goods QR; qrGoodsData's listener then opens the share
                    // dialog.
                    holder.getView<View>(R.id.tv_share).setOnClickListener {
                        qrGoodsData._refreshData("skuId" to item.skuId, "quantity" to item.quantity)
                    }
                }
                // Copies the post text to the clipboard, then loads the store QR and opens the
                // download dialog with the images and QR data. On API 29 and above no storage
                // permission is requested; below that the dialog opens only after
                // WRITE_EXTERNAL_STORAGE is granted, and a denial does nothing.
                holder.getView<View>(R.id.tv_download).setOnClickListener {
                    _Systems.copy(requireActivity(), articleTitle)
                    if (Build.VERSION.SDK_INT >= 29) {
                        qrStoreData._refreshDataWithExtra({
                            DialogUtils.showMaterialDownload(requireActivity(), item.imageList, it.data)
                        })
                    } else {
                        _Permissions._requestPermission(this@HomeFragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : _Permissions.PermissionRequest {
                            override fun allowPermission(vararg permission: String?) {
                                qrStoreData._refreshDataWithExtra({
                                    DialogUtils.showMaterialDownload(requireActivity(), item.imageList, it.data)
                                })
                            }

                            override fun notAllowedPermission(vararg permission: String?) {

                            }
                        })
                    }
                }
            }
        }
        // Wraps the feed adapter so footView sits after the last item.
        val footerAdapter = _HFRecyclerAdapter(adapter)
        footerAdapter.addFooterView(footView)
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).adapter = footerAdapter
        // Fills the store header once during setup, since no change event may have been posted
        // yet.
        changeInfo(Constant.NOTIFY_CHANGE_INFO)

        // A tab is highlighted when its id equals categoryId. Tapping starts a material load that
        // sends the tab's id as an extra; categoryId and the highlight change only inside the
        // callback handed to _refreshDataWithExtra, not at the moment of the click.
        categoryAdapter = object : _BaseRecyclerAdapter<MaterialCategoryEntity>(R.layout.item_list_tab_select3, mutableListOf(MaterialCategoryEntity("全部", null))) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MaterialCategoryEntity) {
                holder.getView<TextView>(R.id.tv_name).text = item.categoryName
                holder.getView<TextView>(R.id.tv_name).isSelected = (categoryId == item.id)
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    materialData._refreshDataWithExtra({
                        categoryId = item.id
                        categoryAdapter.notifyDataSetChanged()
                    }, "categoryId" to item.id)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = categoryAdapter
    }

    /**
     * Stores the payload, reveals the top background, restarts the ticker, rebuilds the banner and
     * shows the opening advert at most once.
     */
    private fun initData(data: HomeEntity) {
        this.data = data
        // The background appears 800 ms later; the delayed callback looks the view up with ?.
        // because the fragment's view may be gone by then.
        if (requireView().findViewById<FrameLayout>(R.id.layout_bg).visibility == View.GONE) {
            requireView().findViewById<FrameLayout>(R.id.layout_bg).postDelayed({
                view?.findViewById<FrameLayout>(R.id.layout_bg)?.visibility = View.VISIBLE
            }, 800)
        }
        // Removing before posting keeps a single ticker chain when a refresh lands while one is
        // already running.
        handler.removeCallbacks(noticeTicker)
        if (data.messageList.isNullOrEmpty()) {
            requireView().findViewById<_LinearLayout>(R.id.layout_notify).visibility = View.GONE
        } else {
            requireView().findViewById<_LinearLayout>(R.id.layout_notify).visibility = View.VISIBLE
            handler.post(noticeTicker)
        }
        // A fresh pager adapter is set on every home load; each page loads its advert image and
        // hands clicks to clickAdvert.
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<HomeEntity.BannerAdvert>(R.layout.item_page_image, data.bannerAdvertList) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: HomeEntity.BannerAdvert) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(item.adFrontCoverImage?.refererUrl()).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray).into(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                    item.clickAdvert(it)
                }
            }
        }
        // The indicator is attached again after the adapter change so it follows the new pages.
        requireView().findViewById<LinePageIndicator>(R.id.indicatorView).setupWithViewPager(requireView().findViewById<_LooperViewPager>(R.id.viewPager))
        if (data.bannerAdvertList.isNullOrEmpty()) {
            requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.GONE
        } else {
            requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.VISIBLE
        }
        // isNotice "1" selects the notice dialog and any other value the full-screen advert, both
        // for the first entry; a null or empty list shows nothing but still sets the flag.
        if (!isShowOpenAdvert) {
            isShowOpenAdvert = true
            data.openAdvertList?.firstOrNull()?.apply {
                if (isNotice == "1") {
                    DialogUtils.showHomeNotify(requireActivity(), this)
                } else {
                    DialogUtils.showHomeScreen(requireActivity(), data.openAdvertList.first())
                }
            }
        }
    }

    /**
     * The nine cells follow one pattern: the column 1 to 3 becomes extra index 0 to 2 under the
     * same key. Row 1 opens the money manager for result with request code 99, row 2 the sales
     * detail, row 3 the client manager.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_11 -> {
                internalStartActivityForResult(MoneyManagerActivity::class.java, 99, "ASDFASDFASF" to 0)
            }
            R.id.layout_12 -> {
                internalStartActivityForResult(MoneyManagerActivity::class.java, 99, "ASDFASDFASF" to 1)
            }
            R.id.layout_13 -> {
                internalStartActivityForResult(MoneyManagerActivity::class.java, 99, "ASDFASDFASF" to 2)
            }
            R.id.layout_21 -> {
                internalStartActivity(SalesDetailActivity::class.java, "ASDFASDFASF" to 0)
            }
            R.id.layout_22 -> {
                internalStartActivity(SalesDetailActivity::class.java, "ASDFASDFASF" to 1)
            }
            R.id.layout_23 -> {
                internalStartActivity(SalesDetailActivity::class.java, "ASDFASDFASF" to 2)
            }
            R.id.layout_31 -> {
                internalStartActivity(ClientManagerActivity::class.java, "ASDFASDFASF" to 0)
            }
            R.id.layout_32 -> {
                internalStartActivity(ClientManagerActivity::class.java, "ASDFASDFASF" to 1)
            }
            R.id.layout_33 -> {
                internalStartActivity(ClientManagerActivity::class.java, "ASDFASDFASF" to 2)
            }
            // Opens the sales detail with no extras.
            R.id.tv_sales -> {
                internalStartActivity(SalesDetailActivity::class.java)
            }
            // Loads the store QR, then opens the store share dialog with its data.
            R.id.tv_share -> {
                qrStoreData._refreshDataWithExtra({
                    DialogUtils.showShareStore(requireActivity(), it.data)
                })
            }
        }
    }

    /**
     * Receives String events on the default bus; only NOTIFY_CHANGE_INFO updates the header,
     * nothing happens when UserInfoManager.store is null, and view lookups use ?. so a missing
     * view is skipped. The logo is cropped to a circle with a 1.5 dp border.
     */
    @Subscribe
    fun changeInfo(key: String) {
        if (key == Constant.NOTIFY_CHANGE_INFO) {
            UserInfoManager.store?.apply {
                view?.findViewById<ImageView>(R.id.iv_header)?.apply {
                    Glide.with(this).load(shopLogo?.refererUrl()).apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(1.5f), Color.parseColor("#5A3B9E"))).error(R.drawable.ic_store_header).placeholder(R.drawable.ic_store_header).fallback(R.drawable.ic_store_header)).into(this)
                }
                view?.findViewById<TextView>(R.id.tv_name)?.text = shopName
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This posts whenever the fragment resumes, after dropping a copy that initData posted
        // while paused. With no messages the runnable returns at once.
        handler.removeCallbacks(noticeTicker)
        handler.post(noticeTicker)
    }

    /**
     * Stops the ticker while the fragment is not in front; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(noticeTicker)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register in onViewCreated, so no events reach a fragment whose view is gone.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Request code 99 comes from the money cells; a RESULT_OK return reloads only the sales
     * figures, and other codes or results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            //根据上面发送过去的请求码来区别
            when (requestCode) {
                99 -> {
                    salesData._refreshData()
                }
            }
        }
    }

}
