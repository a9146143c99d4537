/*
 * Shows a list of withdrawal records in a RecyclerView, loaded from Api.WithdrawHistory and
 * filtered by a status value. onViewCreated builds the adapter first and then the LoadData, whose
 * SimpleListRequestListener links the refresh layout, the loader and the adapter. refreshData
 * stores the filter and reloads through the loader. A call made before the view exists only stores
 * the value, and initRequest then uses it for the first load.
 */
package com.syrazo.niujia.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.WithdrawHistoryEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.nullOrEmptyHint
import com.selsaza.kotlin.startActivity

class MoneyMangerHistoryFragment : BaseFragment() {

    private var status: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<WithdrawHistoryEntity.Item>
    /**
     * Null until initRequest runs, which is why refreshData reaches it through a safe call.
     */
    private var loadData: LoadData<WithdrawHistoryEntity>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_money_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first, because initRequest hands the lateinit adapter to the list
        // listener and reading it earlier would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        val loadData = LoadData<WithdrawHistoryEntity>(Api.WithdrawHistory, this).also { this.loadData = it }
        loadData._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        refreshData(status)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<WithdrawHistoryEntity.Item>(R.layout.item_list_money_history) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, withdraw: WithdrawHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_earnings).text = "到账金额：¥" + withdraw.incomeAmount
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_status).text = withdraw.statusName
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_code).text = "提现编号：" + withdraw.withdrawNo
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_date).text = "提现时间：" + withdraw.createTime.orEmpty()

                // Status "5" hides the payout time and shows only failReason. "4" shows finishTime
                // as the payout time. Any other value hides the payout time, including a null
                // status, which becomes an empty string. Both non-"5" branches show rejectReason,
                // with failReason's hint as its fallback and "无" after that.
                val status = withdraw.status.orEmpty()
                if (status == "5") {
                    // Visibility is set in every branch because holders are reused, and a row
                    // would otherwise keep the state of the record bound to it before.
                    holder.getView<TextView>(R.id.tv_date2).visibility = View.GONE
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_note).text = "备注说明：" + withdraw.failReason.nullOrEmptyHint("无")
                } else if (status == "4") {
                    holder.getView<TextView>(R.id.tv_date2).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_date2).text = "打款时间：" + withdraw.finishTime.orEmpty()
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_note).text = "备注说明：" + withdraw.rejectReason.nullOrEmptyHint(withdraw.failReason.nullOrEmptyHint("无"))
                } else {
                    holder.getView<TextView>(R.id.tv_date2).visibility = View.GONE
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_note).text = "备注说明：" + withdraw.rejectReason.nullOrEmptyHint(withdraw.failReason.nullOrEmptyHint("无"))
                }

                holder.rootView.setOnClickListener {
                    // Only the record's id is passed, under the "EXTRA-ID" key.
                    startActivity<WithdrawDetailActivity>("EXTRA-ID" to withdraw.id)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun refreshData(status: String?) {
        this.status = status
        // The status is sent as the "status" parameter, and a null status is passed as it is.
        loadData?._refreshDataWithQueue("status" to status)
    }

}
