/*
 * Shows a list of records, each of which is either an after-sale entry or an earnings entry, with
 * a signed amount; tapping a row opens the matching order detail screen. onCreate reads an
 * optional id extra, builds the adapter in initView and then calls initRequest. The order matters
 * because initRequest passes the adapter to SimpleListRequestListener together with the refresh
 * layout and loadData. The endpoint depends on whether an id was given, and the first load starts
 * from the refresh layout.
 */
package com.syrazo.niujia.ui.store

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.WithdrawOrderInfoEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.ui.order.AfterOrderDetailActivity
import com.syrazo.niujia.ui.order.OrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.internalStartActivity

class WithdrawDetailActivity : BaseActivity() {
    /**
     * Api
     */
    private lateinit var loadData: LoadData<WithdrawOrderInfoEntity>

    /**
     * 参数
     */
    private var id: String? = null

    /**
     * 适配器
     */
    private lateinit var adapter: _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_info)
        // A missing "EXTRA-ID" leaves id null, and initRequest then uses the first endpoint.
        id = intent?.getStringExtra("EXTRA-ID")
        // initView must run first, because initRequest reads the lateinit adapter, which would
        // throw if it had not been assigned yet.
        initView()
        initRequest()
    }

    /**
     * 请求初始化
     */
    private fun initRequest() {
        // A null or blank id selects WithdrawOrderInfo, and any non-blank id selects
        // WithdrawOrderInfo2.
        loadData = if (id.isNullOrBlank()) {
            LoadData(Api.WithdrawOrderInfo, this)
        } else {
            LoadData(Api.WithdrawOrderInfo2, this)
        }
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // The "id" pair is set for both endpoints, whatever id holds.
        loadData._setRequestParams("id" to id)
        // The first load starts by triggering the refresh layout instead of calling loadData
        // directly.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    /**
     * View 初始化
     */
    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>(R.layout.item_list_earnings_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, record: WithdrawOrderInfoEntity.Item) {
                //金额含负号时按负数显示
                val amount = record.amount
                // The amount string "-12.50" shows as "-¥12.50", while "8" shows as "+¥8". replace
                // removes every minus sign, and a null amount goes to the else branch.
                if (amount != null && amount.contains("-")) {
                    holder.getView<TextView>(R.id.tv_earnings).text = "-¥" + amount.replace("-", "")
                } else {
                    holder.getView<TextView>(R.id.tv_earnings).text = "+¥" + record.amount
                }
                //biz 为 2 时是售后，其余为收益
                if (record.biz == "2") {
                    // Only biz equal to "2" counts as after-sale, and any other value, including
                    // null, is shown as earnings.
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = "售后"
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_orderSn).text = "退单号：" + record.orderCode
                    holder.getView<TextView>(R.id.tv_earnings).setTextColor(resources.getColor(R.color.font_default))
                    // The click listener is set again on every bind, so a recycled row opens the
                    // record that is bound to it now.
                    holder.rootView.setOnClickListener {
                        internalStartActivity(AfterOrderDetailActivity::class.java, "EXTRA-ID" to record.orderCode)
                    }
                } else {
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = "收益"
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_orderSn).text = "订单号：" + record.orderCode
                    holder.getView<TextView>(R.id.tv_earnings).setTextColor(resources.getColor(R.color.font_themeBlack))
                    holder.rootView.setOnClickListener {
                        // This branch passes the order code under "JASJFSALFJSA", a different key
                        // from the "EXTRA-ID" used in the after-sale branch.
                        internalStartActivity(OrderDetailActivity::class.java, "JASJFSALFJSA" to record.orderCode)
                    }
                }
            }

            // Returns layout_empty as this adapter's empty-state layout.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

    }
}
