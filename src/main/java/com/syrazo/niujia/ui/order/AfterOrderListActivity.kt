/*
 * Shows a pull-to-refresh list of refund orders, where each row carries its own nested list of
 * refunded goods and a tap anywhere on it opens AfterOrderDetailActivity. onCreate builds the
 * adapter in initView before initRequest, because initRequest passes that adapter, the refresh
 * layout and the LoadData to SimpleListRequestListener. The list load is bound to Api.AfterList
 * and started by an automatic refresh. Outer and inner rows both pass the refund order number as
 * "EXTRA-ID" to the detail screen.
 */
package com.syrazo.niujia.ui.order

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.AfterListEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint

class AfterOrderListActivity : BaseActivity() {

    private lateinit var loadData: LoadData<AfterListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_order)
        // initView must run first: initRequest reads the lateinit adapter, so swapping the two
        // calls would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<AfterListEntity>(Api.AfterList, this)
                .also { it._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), it, adapter)) }
        // Called before autoRefresh so the request parameters are set when the first load fires.
        loadData._setRequestParams()
        // Triggers the first load through the layout's refresh instead of calling the loader
        // directly.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {

        adapter = object : _BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_after_order) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, order: AfterListEntity.Item) {
                holder.getView<TextView>(R.id.tv_afterCode).text = "退单编号：" + order.refundOrderSn
                holder.getView<TextView>(R.id.tv_status).text = order.reStatuName
                // Falls back to the first refunded item's count when the order has none
                holder.getView<TextView>(R.id.tv_count).text = "退单数量：" + order.refundNum.nullOrEmptyHint(order.refundGoodsList?.firstOrNull()?.refundNum)
                holder.getView<TextView>(R.id.tv_price).text = "¥" + order.refundAmount
                holder.getView<RecyclerView>(R.id.recyclerView).apply {
                    // A new inner adapter is built on every bind over this order's
                    // refundGoodsList, so a recycled row never keeps the goods of the order it
                    // showed before.
                    adapter = object : _BaseRecyclerAdapter<AfterListEntity.RefundGoods>(R.layout.item_list_after_goods, order.refundGoodsList) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, refund: AfterListEntity.RefundGoods) {
                            val originalOrderDetail = refund.originalOrderDetail
                            // When originalOrderDetail is null, the image and attributes are
                            // cleared and the refund's own goods name shown, so a recycled row
                            // shows no earlier item's data.
                            if (originalOrderDetail != null) {
                                val image = holder.getView<ImageView>(R.id.iv_image)
                                // goodsImages is a comma-separated list and only its first entry
                                // is shown, after passing through refererUrl; "a.jpg,b.jpg" loads
                                // a.jpg. A null field makes the model null, so Glide shows the
                                // gray fallback.
                                Glide.with(image).load(originalOrderDetail.goodsImages?.split(",")?.firstOrNull()?.let { refererUrl(it) }).apply(
                                        RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8))))
                                                .error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray)
                                ).into(image)
                                holder.getView<TextView>(R.id.tv_name).text = originalOrderDetail.goodsName

                                // Goods of type "2" show no attribute line. Others join
                                // attributes, quantity with unit and validity, e.g. attrNames
                                // "红色", quantity 2, unit "盒" gives "红色；2盒；效期 …". A null part is
                                // printed as "null".
                                if (originalOrderDetail.goodsType == "2") {
                                    holder.getView<TextView>(R.id.tv_attr).text = ""
                                } else
                                    holder.getView<TextView>(R.id.tv_attr).text = originalOrderDetail.attrNames + "；" + originalOrderDetail.quantity + originalOrderDetail.unit + "；效期 " + originalOrderDetail.termOfValidity
                            } else {
                                // Clearing cancels any pending load for this recycled view and
                                // empties the image.
                                holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).clear(it) }
                                holder.getView<TextView>(R.id.tv_name).text = refund.goodsName
                                holder.getView<TextView>(R.id.tv_attr).text = ""
                            }
                            // Opens the same detail screen as the outer row. The inner list's rows
                            // are drawn over the outer row, so without this a tap on a goods row
                            // would not reach the detail screen.
                            holder.rootView.setOnClickListener {
                                Intents.internalStartActivity(this@AfterOrderListActivity, AfterOrderDetailActivity::class.java, arrayOf("EXTRA-ID" to order.refundOrderSn))
                            }
                        }
                    }
                }
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@AfterOrderListActivity, AfterOrderDetailActivity::class.java, arrayOf("EXTRA-ID" to order.refundOrderSn))
                }
            }
        }
        // Attached in initView so the list is in place before initRequest hands this adapter to
        // the request listener.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


}
