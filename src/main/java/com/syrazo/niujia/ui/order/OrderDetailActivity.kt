/*
 * Shows the details of a single order. onCreate reads the order code from the launching intent,
 * wires the click and scroll listeners, and then requests the order through LoadData. The
 * completion callback hands the entity to initData, which fills in the header, the masked receiver
 * details, the amounts, the goods list with nested child goods, the discount rows, the status
 * block and an info table. initData also stores the entity in the lateinit data field, so the
 * toggle and logistics click handlers need the load to have finished before they run.
 */
package com.syrazo.niujia.ui.order

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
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
import com.syrazo.niujia.entity.OrderInfoEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.tools.QiYu
import com.syrazo.niujia.tools.formatRMB
import com.syrazo.niujia.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Systems
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity() {

    // Sent as the only request parameter and also passed on to the customer-service and logistics
    // screens.
    private lateinit var orderCode: String
    private lateinit var loadData: LoadData<OrderInfoEntity>
    // Assigned only in initData; onClick reads it to show the full or masked receiver details and
    // to collect tracking numbers.
    private lateinit var data: OrderInfoEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_detail)
        // The `!!` throws if the extra is absent, so callers must always start this activity with
        // the order code under this key.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OrderInfo, this)
        // Only the completion callback is overridden, and it passes the response's data straight
        // to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderInfoEntity>(scrollView, loadData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderInfoEntity>) {
                initData(result.data)
            }

        })
        loadData._refreshData(
            "orderCode" to orderCode
        )
    }

    @SuppressLint("SetTextI18n")
    internal fun initData(data: OrderInfoEntity) {
        this.data = data
        // Masks the receiver name: one character is kept as is, two characters become the first
        // plus "*", and longer names keep the first and last with one star between (for example
        // "ABCD" gives "A*D"). A null name or phone becomes an empty string.
        tv_name.text = "${data.receiver?.let {
            if (it.length > 1) {
                if (it.length == 2)
                    "${it.subSequence(0, 1)}*"
                else
                    "${it.subSequence(0, 1)}*${it.subSequence(it.length - 1, it.length)}"
            } else
                it
        } ?: ""} ${data.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
        // An address longer than 8 characters loses its last 8 in favour of six stars; a
        // 12-character address keeps its first 4. An address of 8 or fewer characters is replaced
        // by five stars, while areaNames is always shown unmasked.
        tv_address.text = "${data.areaNames} ${data.address?.let { if (it.length > 8) "${it.subSequence(0, it.length - 8)}******" else "*****" } ?: ""}"
        tv_goodsTotal.text = "¥${data.goodsTotal}"
        tv_freight.text = "¥${data.transFee}"
        tv_tax.text = "¥${data.taxes}"
        tv_orderAmount.text = "¥${data.finalTotal}"
        tv_orderSn.text = data.orderCode
        // Each goods row may hold its own nested RecyclerView of child goods, bound further down.
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderInfoEntity.Goods>(R.layout.item_list_order_goods2, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OrderInfoEntity.Goods) {
                // Loads only the first comma-separated image after refererUrl. The gray colour
                // covers loading, failure, and a null model via fallback.
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(goods.goodsImages?.split(",")?.firstOrNull()?.refererUrl()).apply(
                    RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).apply {
                        error(R.color.bg_gray)
                        placeholder(R.color.bg_gray)
                        fallback(R.color.bg_gray)
                    }
                ).into(holder.getView(R.id.iv_image))

                // Only tradeType "1" shows the plain name; any other value prefixes the name with
                // the ic_order_tag image through _Span.
                if (data.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标")
                        .setImage(R.drawable.ic_order_tag).append(" ${goods.goodsName}").build()
                }

                holder.getView<TextView>(R.id.tv_market).text = goods.priceOriginal.formatRMB(12)
                holder.getView<TextView>(R.id.tv_count).text = "x${goods.buyCount}"

                // goodsType "2" clears the attribute line. Any other type joins attributes,
                // quantity with unit, and validity using full-width semicolons.
                if (goods.goodsType == "2") {
                    holder.getView<TextView>(R.id.tv_attr).text = ""
                } else {
                    holder.getView<TextView>(R.id.tv_attr).text = "${goods.attrNames}；${goods.quantity}${goods.unit}；效期 ${goods.termOfValidity}"
                }
                // Visibility is set in both branches because rows are recycled, so a row must not
                // keep a nested list from an earlier item.
                goods.goodsList.let {
                    if (it.isNullOrEmpty()) {
                        holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                            object : _BaseRecyclerAdapter<OrderInfoEntity.Goods>(R.layout.item_list_order_goods_child, it) {
                                // Child rows reuse the image handling but have no tag icon and no
                                // price, and they always show the attribute line.
                                override fun bindViewHolder(holder: _ViewHolder, position: Int, child: OrderInfoEntity.Goods) {
                                    Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(child.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                        .apply(
                                            RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).apply {
                                                error(R.color.bg_gray)
                                                placeholder(R.color.bg_gray)
                                                fallback(R.color.bg_gray)
                                            }
                                        )
                                        .into(holder.getView(R.id.iv_image))

                                    holder.getView<TextView>(R.id.tv_name).text = child.goodsName
                                    holder.getView<TextView>(R.id.tv_count).text = "x${child.buyCount}"
                                    holder.getView<TextView>(R.id.tv_attr).text = "${child.attrNames}；${child.quantity}${child.unit}；效期 ${child.termOfValidity}"
                                }
                            }

                    }
                }
            }
        }

        recyclerViewTag.adapter = object : _BaseRecyclerAdapter<OrderInfoEntity.Discount>(R.layout.item_list_order_info_discount, data.discountList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, discount: OrderInfoEntity.Discount) {
                // A null type is mapped to "" so that it falls through to actName, as any code
                // other than 1–3 does.
                when (discount.type ?: "") {
                    "1" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "优惠券抵扣"
                    }
                    "2" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "特价优惠"
                    }
                    "3" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "组合优惠"
                    }
                    else -> {
                        holder.getView<TextView>(R.id.tv_name).text = discount.actName
                    }
                }
                // The amount is always shown as a deduction, for example 5 becomes "-¥5".
                holder.getView<TextView>(R.id.tv_value).text = "-¥${discount.discountMoney}"
            }
        }

        // The label goes in id and the value in name, as the row binder below reads them. The
        // employee row is added only when a name exists.
        val list = ArrayList<IdName>()
        list.add(IdName("下单时间", data.createTime))
        list.add(IdName("销售门店", data.shopName))
        if (!data.employeeName.isNullOrEmpty()) {
            list.add(IdName("销售员工", data.employeeName))
        }
        // Each known status sets the label, icon and description. Payment rows are added only for
        // "30", "40" and "100", and the logistics block can show only for "40" and "100". An
        // unmatched status leaves these views as they were.
        when (data.status) {
            "10" -> {
                tv_status.text = "已关闭"
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                // A paid order that was closed hides the description line entirely; an unpaid one
                // explains the cancellation.
                if (data.isPayed) {
                    tv_statusDesc.text = ""
                    tv_statusDesc.visibility = View.GONE
                } else
                    tv_statusDesc.text = "订单未支付，您已主动取消～"

                layout_logistics.visibility = View.GONE
            }
            "20" -> {
                tv_status.text = "待支付"
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                tv_statusDesc.text = "订单生成"

                layout_logistics.visibility = View.GONE
            }
            "30" -> {
                tv_status.text = "待发货"
                iv_status.setImageResource(R.drawable.ic_order_status_2)
                tv_statusDesc.text = "用户支付"
                list.add(IdName("支付方式", data.paymentTypeName))
                list.add(IdName("支付时间", data.paymentTime))
                list.add(IdName("支付单号", data.paymentNumber))

                layout_logistics.visibility = View.GONE
            }
            "40" -> {
                tv_status.text = "待收货"
                iv_status.setImageResource(R.drawable.ic_order_status_3)
                tv_statusDesc.text = "仓库发货"
                list.add(IdName("支付方式", data.paymentTypeName))
                list.add(IdName("支付时间", data.paymentTime))
                list.add(IdName("支付单号", data.paymentNumber))

                // With no shipments the logistics block stays hidden even though the order is
                // awaiting receipt.
                data.logisticsList.let {
                    if (it.isNullOrEmpty()) {
                        layout_logistics.visibility = View.GONE

                    } else {
                        layout_logistics.visibility = View.VISIBLE
                        tv_logisticsStatus.text = "运输中"
                        // Two or more shipments show a count message, for example "您有3条…" for
                        // three; a single one shows its company and tracking number.
                        if (it.size > 1) {
                            tv_logisticsName.text = "您有${it.size}条快递信息，请注意查看"
                        } else
                            tv_logisticsName.text = it.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" }
                    }
                }

            }
            "100" -> {
                tv_status.text = "已完成"
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = "订单已完成，您已自动确认收货～"
                list.add(IdName("支付方式", data.paymentTypeName))
                list.add(IdName("支付时间", data.paymentTime))
                list.add(IdName("支付单号", data.paymentNumber))

                // Same shipment handling as status "40", except that the logistics label reads as
                // completed.
                data.logisticsList.let {
                    if (it.isNullOrEmpty()) {
                        layout_logistics.visibility = View.GONE

                    } else {
                        layout_logistics.visibility = View.VISIBLE
                        tv_logisticsStatus.text = "已完成"
                        if (it.size > 1) {
                            tv_logisticsName.text = "您有${it.size}条快递信息，请注意查看"
                        } else
                            tv_logisticsName.text = it.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" }
                    }
                }

            }
        }

        // Copied after the when block so the second header mirrors whatever text and icon the
        // status branch set.
        tv_status2.text = tv_status.text
        iv_status2.setImageDrawable(iv_status.drawable)

        // Built after the when block so the payment rows added by the status branches appear after
        // time, shop and employee.
        recyclerViewInfo.adapter = object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, row: IdName) {
                holder.getView<TextView>(R.id.tv_name).text = row.id
                holder.getView<TextView>(R.id.tv_value).text = row.name
            }
        }

    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        tv_service.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)
        iv_toggle.setOnClickListener(this)

        // Scroll distance over which the title's alpha ramps from 0 upward.
        val maxPx = 35.dp()
        // Alpha is scrollY divided by 35dp, so a scroll of 17.5dp gives 0.5. At 100dp or more it
        // is pinned at 1.
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY >= 100.dp()) {
                // Skips the assignment when alpha is already 1, so continued scrolling past the
                // threshold does not set it again.
                if (layout_title.alpha != 1f)
                    layout_title.alpha = 1f
            } else {
                layout_title.alpha = scrollY * 1f / maxPx
            }
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_toggle -> {
                // The new selected state decides the display: selected shows the raw receiver,
                // phone and address, and unselected repeats the masking from initData.
                iv_toggle.isSelected = !iv_toggle.isSelected
                if (iv_toggle.isSelected) {
                    tv_name.text = "${data.receiver} ${data.phone}"
                    tv_address.text = "${data.areaNames} ${data.address}"
                } else {
                    tv_name.text = "${data.receiver?.let {
                        if (it.length > 1) {
                            if (it.length == 2)
                                "${it.subSequence(0, 1)}*"
                            else
                                "${it.subSequence(0, 1)}*${it.subSequence(it.length - 1, it.length)}"
                        } else
                            it
                    } ?: ""} ${data.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
                    tv_address.text = "${data.areaNames} ${data.address?.let { if (it.length > 8) "${it.subSequence(0, it.length - 8)}******" else "*****" } ?: ""}"
                }
            }

            R.id.tv_service -> {
                // Opens customer service with this page's title and the order code.
                QiYu.openServiceActivity(this, "订单详情", orderCode)
            }
            R.id.tv_logistics -> {
                // Passes the order code and the tracking number of every entry in logisticsList,
                // in list order.
                Intents.internalStartActivity(
                    this,
                    OrderLogisticsActivity::class.java,
                    arrayOf(
                        "JASJFSALFJSA" to orderCode,
                        "SFSAFAFS" to data.logisticsList.map { it.trackingSn }
                    )
                )
            }
            R.id.tv_orderSn -> {
                // Copies the displayed order number rather than data.orderCode, then confirms with
                // a toast.
                _Systems.copy(this, tv_orderSn.text.toString())
                showToast("已复制到剪贴板")
            }
            else -> {
            }
        }
    }

}
