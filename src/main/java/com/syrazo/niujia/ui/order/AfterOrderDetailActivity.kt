/*
 * Shows one after-sale refund request in detail. onCreate reads the refund number from the
 * launching intent, attaches listeners, and then sends a request whose completion hands the
 * returned entity to initData. initData writes the entity onto text fields, a two-level goods list
 * (each refunded item may hold a nested list of child goods) and a status banner chosen by the
 * status string. The entity is kept in a field so that onClick can later pass its logistics data
 * on. Until that request completes, the field stays null.
 */
package com.syrazo.niujia.ui.order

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
import com.syrazo.niujia.entity.AfterInfoEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.tools.QiYu
import com.syrazo.niujia.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Systems
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_after_order_detail.*

class AfterOrderDetailActivity: BaseActivity() {
    // Null until initData runs; onClick reads it only through safe calls, so a tap before loading
    // sends nulls to the logistics screen.
    private var data: AfterInfoEntity? = null
    private lateinit var refundOrderSn:String
    private lateinit var loadData: LoadData<AfterInfoEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_after_order_detail)
        // The !! makes start-up throw if the extra is missing; the value must be set here because
        // initRequest and the service click both read it.
        refundOrderSn = intent?.getStringExtra("EXTRA-ID")!!
        // Listeners and the title fade are set up before the request is sent.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<AfterInfoEntity>(Api.AfterInfo,this)
        // The helper gets the scroll view and the loader; only the completion hook is overridden
        // here, and it passes result.data straight to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<AfterInfoEntity>(scrollView,loadData){
            override fun __onComplete(request: HttpRequest,result: IHttpResult<AfterInfoEntity>) {
                initData(result.data)
            }
        })
        // The refund number is the only request parameter.
        loadData._refreshData("refundOrderSn" to refundOrderSn)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this,false)
        tv_code.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        // Computed once so the scroll callback reuses it; if it comes to 105 px, a scroll of 42 px
        // gives alpha 42 / 105 = 0.4.
        val dp35 = 35.dp();
        // fade the title bar in over the first 35dp of scrolling
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= dp35) { if (layout_title.alpha != 1f) layout_title.alpha = 1f }
            else layout_title.alpha = scrollY * 1f / dp35;
        })
    }

    // Each call overwrites every field and builds a fresh goods adapter, so a repeated load
    // replaces the screen's contents rather than adding to them.
    fun initData(data: AfterInfoEntity){
        this.data = data
        tv_orderSn.text = data.orderSn;
        tv_orderStatus.text = data.orderStatusName;
        // The address line is a span with a leading image, and the return address follows after a
        // space.
        tv_address.text = _Span.newSpan("默认").setImage(R.drawable.ic_after_address).append(" ${data.returnAddress}").build();
        tv_way.text = data.reTypeName;
        tv_cause.text = data.applicantRemarks;
        tv_price.text = "¥${data.refundAmount}";
        tv_date.text = data.applyTime;
        tv_code.text = data.refundOrderSn;
        tv_voucher.text = "退货凭证填写此处";
        tv_note.text = data.remark;
        Glide.with(iv_image).load("".refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp())))).into(iv_image)
        // The outer list has one row per refunded item, taken straight from refundGoodsList.
        recyclerView.adapter = object: _BaseRecyclerAdapter<AfterInfoEntity.RefundGoods>(R.layout.item_list_order_goods2,data.refundGoodsList){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, refund: AfterInfoEntity.RefundGoods) {
                // Rows without an original order detail show the goods name alone, so a reused row
                // keeps nothing of the goods it showed before.
                refund.originalOrderDetail?.let { ori ->
                    val image = holder.getView<ImageView>(R.id.iv_image);
                    // Only the first comma-separated entry of goodsImages is loaded; for
                    // "a.jpg,b.jpg" that is "a.jpg". A null goodsImages passes null, so the gray
                    // fallback shows.
                    Glide.with(image).load(ori.goodsImages?.split(",")?.firstOrNull()?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray)).into(image);
                    holder.getView<TextView>(R.id.tv_name).text = refund.goodsName;
                    holder.getView<TextView>(R.id.tv_market).text = "¥${ori.priceOriginal}"
                    holder.getView<TextView>(R.id.tv_count).text = "x${ori.buyCount}"
                    // When goodsType is "2" the attribute line is blank; otherwise it joins
                    // attrNames, quantity with unit, and validity, using full-width semicolons.
                    if (ori.goodsType == "2") holder.getView<TextView>(R.id.tv_attr).text = "";
                    else holder.getView<TextView>(R.id.tv_attr).text = "${ori.attrNames}；${ori.quantity}${ori.unit}；效期 ${ori.termOfValidity}"
                } ?: run {
                    // Clearing the image cancels any load still pending from an earlier bind of
                    // this reused row, so a late image cannot appear here.
                    holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).clear(it) }
                    holder.getView<TextView>(R.id.tv_name).text = refund.goodsName
                    holder.getView<TextView>(R.id.tv_market).text = ""
                    holder.getView<TextView>(R.id.tv_count).text = ""
                    holder.getView<TextView>(R.id.tv_attr).text = ""
                };
                // With no child goods the nested list is hidden; with children it is shown again,
                // as a reused row may have hidden it.
                refund.originalOrderDetail?.goodsList.let {
                    if (!it.isNullOrEmpty()) holder.getView<RecyclerView>(R.id.recyclerView).let { recyclerView ->
                        recyclerView.visibility = View.VISIBLE
                        // A new child adapter is created every time the outer row binds.
                        recyclerView.adapter = object: _BaseRecyclerAdapter<AfterInfoEntity.Goods>(R.layout.item_list_order_goods_child,refund.originalOrderDetail?.goodsList){
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: AfterInfoEntity.Goods) {
                                val image = holder.getView<ImageView>(R.id.iv_image);
                                Glide.with(image).load(goods.goodsImages?.split(",")?.firstOrNull()?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray)).into(image);
                                holder.getView<TextView>(R.id.tv_name).text = goods.goodsName;
                                holder.getView<TextView>(R.id.tv_count).text = "x${goods.buyCount}"
                                // Unlike the outer row, the validity date starts on its own line
                                // here.
                                holder.getView<TextView>(R.id.tv_attr).text = "${goods.attrNames}；${goods.quantity}${goods.unit}；效期\n${goods.termOfValidity}"
                            }
                        }
                    }
                    else holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
            }
        }

        // The status string picks the icon and the description. Both status icons always get the
        // same image, and any unknown status falls to the last branch with an empty description.
        when(data.reStatu) {
            //卖家退款
            "FINISH" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = "卖家已退款，感谢惠顾~"
                //展示物流单号
                if (data.logisticsList.isNullOrEmpty()) layout_logistics.visibility = View.GONE
                else {
                    layout_logistics.visibility = View.VISIBLE
                    // With 3 entries the text reports a count of 3; with exactly one, it shows
                    // that entry's company name and tracking code.
                    if ((data.logisticsList?.size ?: 0) > 1) tv_logistics.text = "有${data.logisticsList?.size}条快递信息，请注意查看"
                    else tv_logistics.text = data.logisticsList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingCode}" };
                };
            }
            //退款中
            "REFUND_ING", "WAIT_REFUND" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_6)
                iv_status2.setImageResource(R.drawable.ic_order_status_6)
                tv_statusDesc.text = "卖家正在打款中，请耐心等待"
                //展示物流单号
                if (data.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    layout_logistics.visibility = View.VISIBLE
                    // This logistics handling matches the FINISH branch.
                    if ((data.logisticsList?.size ?: 0) > 1) tv_logistics.text = "有${data.logisticsList?.size}条快递信息，请注意查看"
                    else tv_logistics.text = data.logisticsList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingCode}" };
                }
            }
            //取消
            "CLOSE" -> {
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                iv_status2.setImageResource(R.drawable.ic_order_status_5)
                tv_statusDesc.text = "售后流程已取消~"
                // Cancelled and pending-audit requests never show logistics.
                layout_logistics.visibility = View.GONE
            }
            //代审核
            "WAIT_AUDIT" -> {
                tv_status.text = ""
                iv_status.setImageResource(R.drawable.ic_order_status_7)
                iv_status2.setImageResource(R.drawable.ic_order_status_7)
                tv_statusDesc.text = "商家正加紧处理中，请耐心等待"
                layout_logistics.visibility = View.GONE
            }
            else -> {
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                iv_status2.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = ""
                layout_logistics.visibility = View.GONE
            }
        }
        // This runs after every branch, so reStatuName is what finally shows in tv_status, and the
        // title copies it.
        tv_status.text = data.reStatuName;
        tv_title.text = tv_status.text;
    }

    // Written as an expression, so every branch must yield Unit.
    override fun onClick(v: View)= when(v.id){
        R.id.tv_code -> {
            // Copies whatever tv_code shows at the moment: the refund number once data has loaded,
            // otherwise the layout's own text.
            _Systems.copy(this,tv_code.text.toString())
            showToast("已复制到剪贴板")
        }
        //客服
        R.id.tv_service -> QiYu.openServiceActivity(this,"售后详情",refundOrderSn)
        //物流
        R.id.tv_logistics -> {
            // Three extras are passed: a constant "1", the refund number, and the tracking codes
            // mapped from logisticsList. The last two are null if data has not loaded.
            Intents.internalStartActivity(this, OrderLogisticsActivity::class.java, arrayOf("ASDA" to "1","JASJFSALFJSA" to data?.refundOrderSn,"SFSAFAFS" to data?.logisticsList?.let { it.map { it.trackingCode }}))
            // Makes this branch yield Unit like the others.
            Unit
        }
        else -> Unit
    }
}
