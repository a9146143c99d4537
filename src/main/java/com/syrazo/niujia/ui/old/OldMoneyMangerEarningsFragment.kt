/*
 * Shows a paged list of earnings orders with pull-to-refresh and load-more. onViewCreated first
 * builds the adapter and the refresh callbacks, then creates the LoadData loader and starts the
 * first load. The loader's listener stops the matching refresh or load-more animation. It then
 * replaces or appends rows, depending on whether the request was a refresh. The adapter and loader
 * are lateinit, so initView must run before any load reply arrives, and refreshData must not be
 * called before the view exists.
 */
package com.syrazo.niujia.ui.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.old.OldMoneyOrderEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.formatRMBPrice
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._RecyclerView

class OldMoneyMangerEarningsFragment : BaseFragment() {

    /**
     * Assigned in initView; completed loads replace its rows on a refresh and append to them
     * otherwise.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<OldMoneyOrderEntity.Item>
    /**
     * Assigned in initRequest, right after initView has registered gesture callbacks that read it;
     * those callbacks only run on user gestures, by which time it is set.
     */
    private lateinit var loadData: LoadData<OldMoneyOrderEntity>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_old_money_earnings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OldMoneyOrder, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<OldMoneyOrderEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                response: IHttpResult<OldMoneyOrderEntity>
            ) {
                // A refresh reply replaces the whole list, so rows left over from earlier pages
                // are dropped; a load-more reply is appended to what is shown.
                if (request.isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    adapter._setItemToUpdate(response.data.pageList)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    adapter._addItemToUpdate(response.data.pageList)
                }
                // Recomputed after every successful page, so the footer stops offering load-more
                // once the loader reports no further pages, and a later refresh can turn it back
                // on.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(loadData.hasMoreData().not())
            }

            override fun onLoadError(
                api: Api, request: HttpRequest,
                response: IHttpResult<OldMoneyOrderEntity>?, isAPIError: Boolean, errorMessage: String) {
                // On failure only the running animation is stopped; the rows already shown stay as
                // they were.
                when {
                    request.isRefresh -> requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    else -> requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            }
        })

        refreshData()
    }

    /**
     * Starts a fresh first-page load with the given status as a request parameter; with the
     * default the status is sent as null. Calling this before onViewCreated throws, because
     * loadData is still unset.
     */
    fun refreshData(status: String? = null) {
        loadData._refreshDataWithQueue("status" to status)
    }

    private fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // When _reLoadData returns false, the spinner is closed here rather than left waiting
            // for a load callback.
            if (loadData._reLoadData(true).not()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if (loadData._reLoadData(false).not()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        adapter = object : _BaseRecyclerAdapter<OldMoneyOrderEntity.Item>(R.layout.item_list_old_money_earnings) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, order: OldMoneyOrderEntity.Item) {
                holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：" + order.orderSn
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_date).text = order.opTimeStr ?: ""
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_orderAmount).text = order.userMoney.formatRMBPrice(11, 11)
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
