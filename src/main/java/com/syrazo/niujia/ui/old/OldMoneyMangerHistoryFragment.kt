/*
 * Shows the withdrawal history as a paged list, filtered by a status kept in the fragment
 * arguments. onViewCreated builds the adapter first and the loader second. This order matters
 * because the shared list listener is handed the refresh layout, the loader and the adapter when
 * it is created. The first load then uses the stored status.
 */
package com.syrazo.niujia.ui.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.old.OldMoneyHistoryEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.nullOrEmptyHint

class OldMoneyMangerHistoryFragment : BaseFragment() {

    /**
     * Nullable rather than lateinit, so refreshData called before the view exists does nothing
     * instead of throwing.
     */
    private var loadData: LoadData<OldMoneyHistoryEntity>? = null
    private lateinit var adapter: _BaseRecyclerAdapter<OldMoneyHistoryEntity.Item>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_old_money_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OldMoneyHistory, this)
        // The listener receives loadData and adapter at construction, so adapter must already be
        // assigned by initView; swapping the two calls in onViewCreated would read an unset
        // lateinit.
        loadData!!._setOnLoadingListener(
            SimpleListRequestListener(
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )

        // Reads the status from the arguments, so a value set through the property before the view
        // was created is used by the first load.
        refreshData(status)
    }

    /**
     * Setting this field by itself starts no request, so refreshData must be called to apply a new
     * value. It is kept in the arguments, so a page restored after a recreate keeps it.
     */
    var status: String?
        get() = arguments?.getString("status")
        set(value) { arguments = (arguments ?: Bundle()).apply { putString("status", value) } }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<OldMoneyHistoryEntity.Item>(R.layout.item_list_old_money_history) {
            // Amounts are joined to their labels as they come from the item, with no formatting,
            // unlike the earnings list; a missing time shows as an empty string after its label.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, withdraw: OldMoneyHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_earnings).text = "¥" + withdraw.incomeAmount
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_code).text = "提现编号：" + withdraw.payNo
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_date).text = "提现时间：" + (withdraw.opTimeStr ?: "")
                holder.getView<TextView>(R.id.tv_request).text =
                    "申请金额：¥" + withdraw.amount
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_tax).text =
                    "（个人所得税: ¥" + withdraw.taxAmount + "）"
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_note).text =
                    "备注说明：" + withdraw.adminNote.nullOrEmptyHint("无")
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * The parameter shadows the status property and is not saved into it, so a recreated page
     * still uses the stored value; set the property as well when the filter has to survive
     * recreation.
     */
    fun refreshData(status: String?) {
        loadData?._refreshDataWithQueue("status" to status)
    }
}
