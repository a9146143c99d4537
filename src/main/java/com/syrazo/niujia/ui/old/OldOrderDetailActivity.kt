/*
 * Shows the detail of one order, identified by an id passed in the launching intent. onCreate
 * inflates the layout, wires the views in initView, then starts the detail request in initRequest.
 * When the request completes, initData fills the goods list, the address and amount fields, the
 * status header and a list of label/value rows. onClick opens the logistics screen or copies the
 * order number. A scroll listener fades the title bar in as the page scrolls.
 */
package com.syrazo.niujia.ui.old

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.old.OldOrderDetailEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.tools.formatRMB
import com.syrazo.niujia.tools.refererUrl
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_old_order_detail.*

class OldOrderDetailActivity : BaseActivity() {


    // Set once in onCreate and reused both as the request parameter and as the extra passed to the
    // logistics screen.
    private lateinit var orderId:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_old_order_detail)
        // The `!!` makes the order id a precondition: starting this screen without that extra
        // throws before any view is set up.
        orderId = intent?.getStringExtra("JASJFSALFJSA")!!
        // Both initView and initRequest use the synthetic view references, so they must run after
        // setContentView.
        initView()
        initRequest()
    }

    // Holds the most recently loaded detail and is assigned each time initData runs.
    private var data:OldOrderDetailEntity? = null

    private lateinit var loadData: LoadData<OldOrderDetailEntity>
    private fun initRequest(){
        loadData = LoadData<OldOrderDetailEntity>(Api.OldOrderDetail,this).apply {
            // The helper is built with the scroll view and this LoadData; only its completion
            // callback is overridden, and it hands the payload to initData.
            _setOnLoadingListener(object : LoadingHelper<OldOrderDetailEntity>(scrollView, this){
                override fun __onComplete(request: HttpRequest, result: IHttpResult<OldOrderDetailEntity>) {
                    initData(result.data)
                }
            })
        }
        // Sends the request with the single parameter orderId; nothing is shown until __onComplete
        // fires.
        loadData._refreshData("orderId" to orderId)
    }

    // Everything except the goods adapter sits inside `data.info?.apply`, so a null info leaves
    // the header, amounts and info rows untouched.
    fun initData(data: OldOrderDetailEntity) {
        this.data = data
        recyclerView.apply {
            adapter = object : com.selsaza.core.adapter._BaseRecyclerAdapter<OldOrderDetailEntity.Goods>(R.layout.item_list_order_goods2,data.goodsList) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OldOrderDetailEntity.Goods) {
                    holder.getView<ImageView>(R.id.iv_image).apply {
                        Glide.with(this)
                                .load(goods.goodsImg?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),RoundedCorners(8.dp()))).apply {
                                    error(R.color.bg_gray)
                                    placeholder(R.color.bg_gray)
                                    fallback(R.color.bg_gray)
                                })
                                .into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                    holder.getView<TextView>(R.id.tv_market).text = goods.goodsPrice.formatRMB(12)
                    holder.getView<TextView>(R.id.tv_count).text = "x" + goods.goodsNumber
                    // Joins the goods attribute and its validity date into one line, separated by
                    // a full-width semicolon.
                    holder.getView<TextView>(R.id.tv_attr).text = "${goods.goodsAttr}；效期 ${goods.validityDate}"
                    // Each goods row layout contains a nested list, which this screen always
                    // hides.
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
            }
        }

        data.info?.apply {
            findViewById<TextView>(R.id.tv_name).text = "$consignee $mobile"
            findViewById<TextView>(R.id.tv_address).text = "$provinceName$cityName$districtName $address"
            findViewById<TextView>(R.id.tv_goodsTotal).text = "¥${goodsAmount}"
            findViewById<TextView>(R.id.tv_freight).text = "¥${shippingFee}"
            findViewById<TextView>(R.id.tv_tax).text = "¥${taxAmount}"
            // A null separateMoney is shown as "¥0.00" instead of "¥null".
            findViewById<TextView>(R.id.tv_orderAmount).text = "¥${separateMoney?: "0.00"}"
            findViewById<TextView>(R.id.tv_payAmount).text = "¥${totalAmount}"
            // A null or non-numeric amount becomes 0.0 for the per-unit calculation below.
            val orderAmount = separateMoney?.toDoubleOrNull() ?: 0.0
            data.goodsList?.firstOrNull()?.also {
                // Divides the order amount by the first item's quantity and passes the result to
                // _Doubles.format with 2. For example, "120.00" and a quantity of 3 give 40.0,
                // shown as "（40.00元*3罐）". A non-numeric quantity makes parseInt throw.
                findViewById<TextView>(R.id.tv_unit).text = "（${_Doubles.format(orderAmount / Integer.parseInt("${it.goodsNumber}"), 2, true)}元*${it.goodsNumber}罐）"
            }

            findViewById<TextView>(R.id.tv_orderSn).text = orderSn
            // Rows appear in insertion order: order time and store first, an optional staff row,
            // then any payment rows added by the status branch.
            val list = ArrayList<IdName>()
            list.add(IdName("下单时间",payTimeStr))
            list.add(IdName("销售门店",dealersName))
            // The staff row is added only when a name is present, so it never appears as an empty
            // row.
            if (!dealersStaffName.isNullOrEmpty()){
                list.add(IdName("销售员工",dealersStaffName))
            }

            findViewById<TextView>(R.id.tv_status).text = orderStatusStr
            // Only codes 0, 2, 4, 5, 6 and 8 are handled. For any other code the status icon is
            // not set and the logistics block keeps whatever visibility it already had.
            when(orderStatus){
                "0"->{
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
                "2"->{
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                    list.add(IdName("支付方式",payName))
                    list.add(IdName("支付时间",payTimeStr))
                    list.add(IdName("支付单号",orderSn))
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
                "4"->{ // 配送中
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                    list.add(IdName("支付方式",payName))
                    list.add(IdName("支付时间",payTimeStr))
                    list.add(IdName("支付单号",orderSn))
                    // The logistics block is shown only when at least one shipping entry exists.
                    if (data.shippingInfo.isNullOrEmpty()){
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                    }else{
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_logisticsStatus).text = "运输中"
                        // With two or more shipments the text reports the count; with exactly one
                        // it shows that entry's carrier name and tracking number.
                        if ((data.shippingInfo?.size ?:0)> 1){
                            findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.shippingInfo!!.size}条快递信息，请注意查看"
                        }else{
                            findViewById<TextView>(R.id.tv_logisticsName).text = data.shippingInfo?.firstOrNull()?.let { "${it.shippingName} ${it.trackingNo}" }
                        }
                    }
                }
                "8","5"->{ // 已完成
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                    list.add(IdName("支付方式",payName))
                    list.add(IdName("支付时间",payTimeStr))
                    list.add(IdName("支付单号",orderSn))
                    // Same logistics handling as status 4, except that the status text reads "已完成"
                    // (completed) instead of "运输中" (in transit).
                    if (data.shippingInfo.isNullOrEmpty()){
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                    }else{
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_logisticsStatus).text = "已完成"
                        if ((data.shippingInfo?.size ?:0)> 1){
                            findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.shippingInfo!!.size}条快递信息，请注意查看"
                        }else{
                            findViewById<TextView>(R.id.tv_logisticsName).text = data.shippingInfo?.firstOrNull()?.let { "${it.shippingName} ${it.trackingNo}" }
                        }
                    }
                }
                "6"->{
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
            }

            // Runs after the when so that the second header copies the text and icon just chosen
            // for the first one.
            findViewById<TextView>(R.id.tv_status2).text = findViewById<TextView>(R.id.tv_status).text
            findViewById<ImageView>(R.id.iv_status2).setImageDrawable(findViewById<ImageView>(R.id.iv_status).drawable)

            findViewById<RecyclerView>(R.id.recyclerViewInfo).adapter = object : com.selsaza.core.adapter._BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info,list){
                override fun bindViewHolder(holder: _ViewHolder, position: Int, row: IdName) {
                    holder.getView<TextView>(R.id.tv_name).text = row.id
                    // An empty or null value is shown as the hint "无" (none), so every label row
                    // always has visible text.
                    holder.getView<TextView>(R.id.tv_value).text = row.name.nullOrEmptyHint("无")
                }
            }

        }

    }

    private fun initView(){
        _Activitys.setStatusBarTextColor(this,false)


        // Both clicks go to this activity's onClick, which branches on the view id.
        tv_logistics.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)

        // 35dp is the fade distance. For example, at a scroll of 17.5dp the title alpha is 0.5.
        val maxPx = 35.dp()
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= 100.dp()) {
                // At or beyond 100dp the alpha is written only when it is not already 1, which
                // avoids repeated writes on every scroll event.
                if (layout_title.alpha != 1f)
                    layout_title.alpha = 1f
            } else {
                layout_title.alpha = scrollY * 1f / maxPx
            }
        })

    }

    override fun onClick(v: View) {
        when(v.id){
            // Passes the same order id to the logistics screen under the key "EXTRA-ID".
            R.id.tv_logistics-> Intents.internalStartActivity(this, OldOrderLogisticsActivity::class.java, arrayOf("EXTRA-ID" to orderId))
            R.id.tv_orderSn->{
                // Copies the order number currently displayed, which initData set from orderSn,
                // and then confirms with a toast.
                _Systems.copy(this,findViewById<TextView>(R.id.tv_orderSn).text.toString())
                showToast("已复制到剪贴板")
            }
        }
    }

}
