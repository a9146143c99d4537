/*
 * Drives a sales detail screen that shows sales totals, a goods sales ranking and a paged order
 * list for a chosen time range and optional keyword. Two loaders are used: goodsData returns the
 * header totals plus the goods ranking, and orderData returns pages of orders. Both share one
 * RecyclerView and one SmartRefreshLayout, and each swaps in its own adapter when its results
 * arrive. The time tabs, the goods/order tabs, the search box and the date dialog all update the
 * selection flags and the keyword field, then call refreshData, which reads those flags to build
 * the request. initView and initRequest must both run before any tab is clicked, because the click
 * handlers use the adapters and the loaders.
 */
package com.syrazo.niujia.ui.store

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.SalesInfoEntity
import com.syrazo.niujia.entity.SalesOrderEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.Utils
import com.syrazo.niujia.tools.formatBigDoubleValue
import com.syrazo.niujia.tools.formatBigIntValue
import com.syrazo.niujia.tools.formatDecimals
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.goods.GoodsDetailActivity
import com.syrazo.niujia.ui.order.OrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SalesDetailActivity : BaseActivity() {

    /**
     * Paged order loader. Only its results take over the list, and only while the order tab is
     * selected.
     */
    private lateinit var orderData: LoadData<SalesOrderEntity>
    /**
     * Loader for the header totals and the goods ranking. refreshData calls it on both tabs, so
     * the totals stay current either way.
     */
    private lateinit var goodsData: LoadData<SalesInfoEntity>
    private lateinit var orderAdapter: _BaseRecyclerAdapter<SalesOrderEntity.Item>
    lateinit var goodsAdapter: _BaseRecyclerAdapter<SalesInfoEntity.GoodsSaleRank>

    /**
     * Shared by the three preset time tabs. It yields a ten-character yyyy.MM.dd string, which is
     * cut with substring(2) to yy.MM.dd for display.
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)

    /**
     * Search keyword sent with both requests. It is set from the box on the search action or on
     * tv_search, and reset to null when the box is emptied.
     */
    private var keyword: String? = null
    /**
     * One of "All", "Month" or "Day" for the preset tabs. It is null while the custom date range
     * is selected, and startDate/endDate then carry the range.
     */
    private var timeScope: String? = "All"
    /**
     * startDate and endDate are cleared by refreshData for every preset tab. They are set only by
     * the date dialog's confirm callback, so a later search on the filter tab reuses the last
     * chosen range.
     */
    private var startDate:String? = null
    private var endDate:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_sales_detail)
        // The extra picks the starting time tab and defaults to 0 when it is absent.
        val index = intent?.getIntExtra("ASDFASDFASF",0) ?: 0
        initView()
        initRequest()
        // 0 opens on the all-time tab, 1 on this month and 2 on today. Any other value clicks
        // nothing, so no request is made until the user picks a tab.
        when(index){
            0 -> findViewById<_TextView>(R.id.tv_total).performClick()
            1 -> findViewById<_TextView>(R.id.tv_month).performClick()
            2 -> findViewById<_TextView>(R.id.tv_today).performClick()
        }
    }

    private fun initRequest() {

        orderData = LoadData(Api.SalesOrder, this)
        // Order pages are applied only while tv_order is selected, so a late response that arrives
        // after switching to the goods tab does not replace the goods list.
        orderData._setOnLoadingListener(object : SimpleRequestListener<SalesOrderEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SalesOrderEntity>) {
                if(findViewById<_TextView>(R.id.tv_order).isSelected) {
                    // The order list is paged, so load-more is switched on whenever an order page
                    // arrives for the order tab.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                    // A refresh reattaches orderAdapter, because the shared list may still hold
                    // goodsAdapter. It then replaces the items and scrolls back to the top.
                    if (request.isRefresh) {
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderAdapter
                        orderAdapter._setItemToUpdate(result.data.listData)
                        findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
                    } else {
                        // A load-more page ends the footer animation and appends to the items
                        // already shown.
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        orderAdapter._addItemToUpdate(result.data.listData)
                    }
                }
            }
        })

        goodsData = LoadData(Api.SalesInfo, this)
        // The totals are written on every response. The ranking list is replaced only while the
        // goods tab is selected.
        goodsData._setOnLoadingListener(object : LoadingHelper<SalesInfoEntity>(findViewById<CoordinatorLayout>(R.id.layout_context),goodsData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<SalesInfoEntity>) {
                // 统计数据
                findViewById<TextView>(R.id.tv_salesCount).text = result.data.saleNumber.formatBigIntValue()
                findViewById<TextView>(R.id.tv_orderCount).text = result.data.orderCount.formatBigIntValue()
                findViewById<TextView>(R.id.tv_price).text = result.data.saleAmount.formatBigDoubleValue()

                // 商品数据
                if(findViewById<_TextView>(R.id.tv_goods).isSelected){
                    // The goods ranking comes as one unpaged list, so load-more is switched off
                    // for the goods tab.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                    // The ranking is shown through the shared RecyclerView, so goodsAdapter is
                    // attached again here in case the order tab had installed orderAdapter.
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsAdapter
                    goodsAdapter._setItemToUpdate(result.data.skuSaleRankList)
                    findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
                }
            }
        })

    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this,false)
        findViewById<_TextView>(R.id.tv_total).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_today).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_month).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_filter).setOnClickListener(this)

        findViewById<_TextView>(R.id.tv_goods).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)

        findViewById<_TextView>(R.id.tv_goods).isSelected = true

        // Load-more only requests the next order page. When _reLoadData returns false, the footer
        // is finished straight away so it does not stay spinning.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if(!orderData._reLoadData(false)){
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        Utils.checkEditCleanEye(findViewById(R.id.edit_query), findViewById(R.id.iv_clean), null)
        // Typing alone does not search. The keyword is taken only on the keyboard's search action,
        // which also hides the keyboard and consumes the event.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                return@setOnEditorActionListener true
            }else{
                return@setOnEditorActionListener false
            }
        }

        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box resets the keyword and reloads at once, so the unfiltered
                // results come back without pressing search.
                if(s != null && s.isEmpty()){
                    keyword = null
                    refreshData()
                }
            }
        })

        // Goods ranking rows, in the order the server returns them. The adapter's position is used
        // as the rank.
        goodsAdapter = object : _BaseRecyclerAdapter<SalesInfoEntity.GoodsSaleRank>(R.layout.item_list_sales_goods) {
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_80
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: SalesInfoEntity.GoodsSaleRank) {

                // The first three positions get the distinct rank badge background.
                if(position < 3) {
                    holder.getView<TextView>(R.id.tv_index).setBackgroundResource(R.drawable.ic_goods_rank_index2)
                }else{
                    holder.getView<TextView>(R.id.tv_index).setBackgroundResource(R.drawable.ic_goods_rank_index)
                }

                // Ranks are zero-padded to two digits: position 0 shows "01", position 8 shows
                // "09", and position 9 shows "10".
                if(position < 9){
                    holder.getView<TextView>(R.id.tv_index).text = "0${position+1}"
                }else{
                    holder.getView<TextView>(R.id.tv_index).text = "${position+1}"
                }

                holder.getView<TextView>(R.id.tv_index).setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)

                // The first URL of the comma-separated image list is loaded. When skuImages is
                // null, the model is null and Glide shows the fallback drawable.
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(goods.skuImages?.split(",")?.firstOrNull()?.refererUrl()).apply(
                    RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                       .error(R.drawable.round_gray_8_bg)
                       .placeholder(R.drawable.round_gray_8_bg)
                       .fallback(R.drawable.round_gray_8_bg)
                ).into(holder.getView(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = goods.skuName
                holder.getView<TextView>(R.id.tv_attr).text = ""
                holder.getView<TextView>(R.id.tv_price).text = goods.saleAmount.formatDecimals()
                holder.getView<TextView>(R.id.tv_sales).text = "销量罐数：${goods.saleNumber}"

                // Tapping a ranking row opens the goods detail for that row's skuId.
                holder.rootView.setOnClickListener { Intents.internalStartActivity(this@SalesDetailActivity,GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to goods.skuId)) }
            }
        }

        orderAdapter = object : _BaseRecyclerAdapter<SalesOrderEntity.Item>(R.layout.item_list_sales_order) {
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_80
            override fun bindViewHolder(holder: _ViewHolder, position: Int, order: SalesOrderEntity.Item) {
                holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${order.orderCode}"
                // Order status codes "10", "20", "30", "40" and "100" each map to a status label.
                // Any other code does not set the text.
                when(order.status){
                    "10" -> holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                    "20" -> holder.getView<TextView>(R.id.tv_status).text = "待付款"
                    "30" -> holder.getView<TextView>(R.id.tv_status).text = "待发货"
                    "40" -> holder.getView<TextView>(R.id.tv_status).text = "已发货"
                    "100" -> holder.getView<TextView>(R.id.tv_status).text = "已完成"
                 }

                holder.getView<TextView>(R.id.tv_date).text = order.createTime

                // The selling employee line is filled only for the store's main account, with "--"
                // when the name is null or empty.
                if(UserInfoManager.isStoreMainAccount()) {
                    holder.getView<TextView>(R.id.tv_staff).text = "销售员工：${order.employeeName.nullOrEmptyHint("--")}"
                }

                // Each bound order gets a fresh nested adapter over its own orderGoods list.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                    _BaseRecyclerAdapter<SalesOrderEntity.OrderGood>(R.layout.item_list_order_goods, order.orderGoods) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: SalesOrderEntity.OrderGood) {

                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(goods.goodsImages?.split(",")?.firstOrNull()?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(holder.getView(R.id.iv_image))
                        holder.getView<TextView>(R.id.tv_name).text = goods.goodsName

                        // Goods of type "2" show no attribute line. Other goods join attrNames,
                        // quantity with unit, and validity into one line.
                        if(goods.goodsType == "2"){
                            holder.getView<TextView>(R.id.tv_attr).text = ""
                        }else{
                            holder.getView<TextView>(R.id.tv_attr).text = "${goods.attrNames}；${goods.quantity}${goods.unit}；效期 ${goods.termOfValidity}"
                        }

                        holder.getView<TextView>(R.id.tv_market).text = "¥${goods.priceOriginal}"
                        holder.getView<TextView>(R.id.tv_count).text = "×${goods.buyCount}"

                        // Both a nested goods row and the whole order row open the same order
                        // detail, keyed by orderCode.
                        holder.rootView.setOnClickListener { Intents.internalStartActivity(this@SalesDetailActivity,OrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to order.orderCode)) }
                    }
                }

                holder.rootView.setOnClickListener { Intents.internalStartActivity(this@SalesDetailActivity,OrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to order.orderCode)) }
            }
        }

        // The goods tab is selected in initView, so its adapter is attached first.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsAdapter

    }


    /**
     * Builds request parameters from the current selection flags and fields. The keyword is sent
     * as "goodsName" to the goods loader and as "key" to the order loader.
     */
    private fun refreshData() {

        // Dropping focus from the search box keeps the edit field from holding focus after a
        // search or a tab change.
        findViewById<EditText>(R.id.edit_query).clearFocus()

        if(findViewById<_TextView>(R.id.tv_total).isSelected){
            timeScope = "All"
            startDate = null
            endDate = null
        }else if(findViewById<_TextView>(R.id.tv_month).isSelected){
            timeScope = "Month"
            startDate = null
            endDate = null
        }else if(findViewById<_TextView>(R.id.tv_today).isSelected){
            timeScope = "Day"
            startDate = null
            endDate = null
        }else if(findViewById<_TextView>(R.id.tv_filter).isSelected){
            // The custom-range tab leaves startDate/endDate as they are. Only timeScope becomes
            // null.
            timeScope = null
        }

        // The goods tab needs only goodsData. The order tab loads both, since the header totals
        // come only from goodsData.
        if(findViewById<_TextView>(R.id.tv_goods).isSelected){
            goodsData._refreshData("goodsName" to keyword, "timeScope" to timeScope,"startDate" to startDate,"endDate" to endDate)
        }else{
            orderData._refreshData("key" to keyword, "timeScope" to timeScope,"startDate" to startDate,"endDate" to endDate)
            goodsData._refreshData("goodsName" to keyword, "timeScope" to timeScope,"startDate" to startDate,"endDate" to endDate)
        }
    }


    /**
     * Each time tab clears the other three flags before refreshData runs, so exactly one time flag
     * is set when it reads them.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_total -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = true
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false

                var calendar = Calendar.getInstance()
                var curDate = format.format(calendar.time)
                // The all-time label runs from a fixed start of 19.01.01 to today in yy.MM.dd
                // form.
                findViewById<_TextView>(R.id.tv_date).text = "19.01.01 - ${curDate.substring(2,curDate.length)}"

                refreshData()
            }
            R.id.tv_today -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = true
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                var calendar = Calendar.getInstance()
                var start = format.format(calendar.time)
                var end = format.format(calendar.time)
                // Today's label shows the same formatted date on both sides of the dash.
                findViewById<_TextView>(R.id.tv_date).text = "${start.substring(2,start.length)} - ${end.substring(2,end.length)}"
                refreshData()
            }
            R.id.tv_month -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = true
                findViewById<_TextView>(R.id.tv_filter).isSelected = false
                var calendar = Calendar.getInstance()
                // Setting day 1 and then getActualMaximum gives the month's first and last days.
                // For a 30-day month, that is day 01 to day 30.
                calendar.set(Calendar.DAY_OF_MONTH,1)
                var start = format.format(calendar.time)
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                var end = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "${start.substring(2,start.length)} - ${end.substring(2,end.length)}"
                refreshData()
            }
            R.id.tv_filter -> {

                // The four time flags are saved so the dialog's cancel callback can restore the
                // previous tab if no range is chosen.
                val total = findViewById<_TextView>(R.id.tv_total).isSelected
                val today = findViewById<_TextView>(R.id.tv_today).isSelected
                val month = findViewById<_TextView>(R.id.tv_month).isSelected
                val filter = findViewById<_TextView>(R.id.tv_filter).isSelected

                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                // The filter tab is shown as selected while the dialog is open. Nothing is
                // reloaded until a range is confirmed.
                findViewById<_TextView>(R.id.tv_filter).isSelected = true

                DialogUtils.showSelectDate(this,{
                    findViewById<_TextView>(R.id.tv_total).isSelected = total
                    findViewById<_TextView>(R.id.tv_today).isSelected = today
                    findViewById<_TextView>(R.id.tv_month).isSelected = month
                    findViewById<_TextView>(R.id.tv_filter).isSelected = filter
                },{start,end ->
                    findViewById<_TextView>(R.id.tv_date).text = "${start.substring(2,start.length).replace("-",".")} - ${end.substring(2,end.length).replace("-",".")}"
                    findViewById<_TextView>(R.id.tv_total).isSelected = false
                    findViewById<_TextView>(R.id.tv_today).isSelected = false
                    findViewById<_TextView>(R.id.tv_month).isSelected = false
                    findViewById<_TextView>(R.id.tv_filter).isSelected = true

                    // Only this confirm callback sets the custom range. The dates are stored in
                    // the dialog's own format, and the label shows them with dots in place of
                    // dashes.
                    startDate = start
                    endDate = end

                    refreshData()
                })
            }
            // tv_search takes the box text as typed, the same way the keyboard search action does.
            R.id.tv_search -> {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
            // Switching between goods and orders keeps the time range and keyword and only swaps
            // which loaders refreshData calls.
            R.id.tv_goods -> {
                findViewById<_TextView>(R.id.tv_goods).isSelected = true
                findViewById<_TextView>(R.id.tv_order).isSelected = false
                refreshData()
            }
            R.id.tv_order -> {
                findViewById<_TextView>(R.id.tv_goods).isSelected = false
                findViewById<_TextView>(R.id.tv_order).isSelected = true
                refreshData()
            }
        }
    }

}
