/*
 * Shows one client's detail screen from an ID passed in the launching intent. The ID goes into a
 * LoadData request for Api.EmployeeInfo, and the view is filled only when the LoadingHelper
 * completion callback calls initData. The order in onCreate matters: the layout must be set before
 * initRequest, because the helper wraps layout_context. The result fills the header image, name,
 * dates and totals, plus a per-goods list that is paired with a horizontal scroll view and shows
 * an empty hint when there are no rows.
 */
package com.syrazo.niujia.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.EmployeeInfoEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Doubles
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_client_detail.*

class ClientDetailActivity : BaseActivity() {
    private lateinit var id: String
    private lateinit var loadData: LoadData<EmployeeInfoEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_detail)
        // The extra is required: a null intent or a missing "EXTRA-ID" throws here, so the screen
        // cannot open without it.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
    }

    private fun initRequest() {
        loadData = LoadData(Api.EmployeeInfo, this)
        // The listener is attached before _refreshData so that the completed result reaches
        // initData.
        loadData._setOnLoadingListener(object : LoadingHelper<EmployeeInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<EmployeeInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("id" to id)
    }

    internal fun initData(data: EmployeeInfoEntity) {
        // Error, placeholder and fallback all use the same default drawable, so a null memberImage
        // still shows the default picture, cropped with 8 dp rounded corners.
        Glide.with(iv_header).load(data.memberImage?.refererUrl()).apply(
                RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                        .error(R.drawable.ic_default_header_client)
                        .placeholder(R.drawable.ic_default_header_client)
                        .fallback(R.drawable.ic_default_header_client)).into(iv_header)
        tv_name.text = data.nickName.nullOrEmptyHint(data.phone)
        tv_date.text = "注册：" + data.createTime
        tv_first.text = "第一次购买时间：" + data.firstOrderTime.nullOrEmptyHint("无")
        tv_last.text = "最近一次购买时间：" + data.latelyOrderTime.nullOrEmptyHint("无")
        tv_call.setOnClickListener {
            if (data.phone.isNullOrBlank()) {
                showToast("没有Ta的联系电话噢~")
            } else {
                DialogUtils.showCallPhone(this@ClientDetailActivity, data.phone)
            }
        }
        tv_total.text = if (data.orderAmount.isNullOrBlank()) "" else _Doubles.format(data.orderAmount!!.toDouble(), 2, true)
        tv_count.text = data.buySkuCount
        tv_orderCount.text = data.buyOrderCount
        //滑动
        recyclerViewInfo.adapter = object : _BaseRecyclerAdapter<EmployeeInfoEntity.Item>(R.layout.item_list_client_data, data.goodsStatistics) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: EmployeeInfoEntity.Item) {
                // The last row is transparent at an even position and uses the rounded-bottom
                // drawable at an odd one; other rows alternate white and a light tint. For
                // example, with 3 rows, position 0 is white, 1 is tinted, and 2 is transparent.
                if (position == itemCount - 1) {
                    if (position % 2 == 0) {
                        holder.rootView.setBackgroundColor(Color.TRANSPARENT)
                    } else {
                        holder.rootView.setBackgroundResource(R.drawable.round_bottom_gray_light_5)
                    }
                } else {
                    if (position % 2 == 0) {
                        holder.rootView.setBackgroundColor(Color.WHITE)
                    } else {
                        holder.rootView.setBackgroundColor(Color.parseColor("#FCFBFE"))
                    }
                }
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = goods.goodsName
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_count).text = goods.buySkuCount
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_price).text = goods.goodsAmount
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_total).text = goods.buyOrderCount
            }

        }
        // Ties the list to swipeHorizontalView so the columns scroll together.
        recyclerViewInfo.bindHeadScrollView(swipeHorizontalView)
        recyclerViewInfo.adapter!!.apply {
            // Checked after the adapter is set, so the empty hint appears only when
            // goodsStatistics has no rows.
            if (itemCount == 0) {
                tv_empty.visibility = View.VISIBLE
            }
        }

    }
}
