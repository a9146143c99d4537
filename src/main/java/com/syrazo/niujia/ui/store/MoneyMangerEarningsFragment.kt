/*
 * Shows a paged list of earnings orders, grouped under month headers, with pull-to-refresh and
 * load-more. Once the view exists, initView wires the refresh layout and builds the list adapter,
 * then initRequest registers the load listener and starts the first refresh. Each page from the
 * withdraw-order API goes through assemblyList, which flattens orders into header and order rows.
 * The month field remembers the last header across pages. Refresh results replace the adapter
 * contents, and load-more results are appended.
 */
package com.syrazo.niujia.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.WithdrawOrderEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.formatRMBPrice
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.order.AfterOrderDetailActivity
import com.syrazo.niujia.ui.order.OrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

/**
 * 货款收益列表
 */
class MoneyMangerEarningsFragment : BaseFragment() {

    /**
     * Holds both header and order rows; its contents are replaced on refresh and appended to on
     * load-more.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<Item>

    /**
     * Paging loader for the withdraw-order API, assigned in initRequest, so it is only usable
     * after onViewCreated has run.
     */
    private lateinit var loadData: LoadData<WithdrawOrderEntity>

    /**
     * Row model: type 0 is an order row that carries data, type 1 is a month header that carries
     * title only.
     */
    data class Item(val type: Int, val title: String?, val data: WithdrawOrderEntity.Item?)

    /**
     * Month text of the last header emitted by assemblyList. It persists between pages, so a
     * load-more page that continues the same month adds no duplicate header.
     */
    private var month:String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_money_earnings, container, false)
    }

    /**
     * initView must run first, because the first refresh started by initRequest delivers its rows
     * into the adapter that initView creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        initRequest()
    }

    private fun initRequest() {

        loadData = LoadData(Api.WithdrawOrder, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<WithdrawOrderEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<WithdrawOrderEntity>) {

                when {
                    // A refresh result stands for a new first page, so the list is replaced rather
                    // than extended.
                    request.isRefresh -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

                        // Cleared before assembling, so the first row of a fresh list always gets
                        // a header, even when its month matches the end of the old list.
                        month = null

                        adapter._setItemToUpdate(assemblyList(result.data.pageList))
                    }
                    else -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()

                        adapter._addItemToUpdate(assemblyList(result.data.pageList))
                    }
                }

                // Runs after both branches, so the footer shows whether the loader reports another
                // page after either a refresh or a load-more.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(!loadData.hasMoreData())
            }

            // A failure only stops whichever indicator is active; rows already shown stay as they
            // are.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<WithdrawOrderEntity>?, isAPIError: Boolean, errorMessage: String) {
                when {
                    request.isRefresh -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    }
                    else ->
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            }
        })

        refreshData()
    }

    /**
     * Restarts loading from the first page with incomeStatus as a request parameter. With the
     * default, the pair is sent with a null value.
     */
    fun refreshData(status: String? = null) {
        loadData._refreshDataWithQueue("incomeStatus" to status)
    }

    private fun initView() {

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {

            // If _reLoadData returns false, the refresh indicator is finished at once rather than
            // left waiting for a load callback.
            if (!loadData._reLoadData(true)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {

            // Same handling for load-more: a refused reload closes the footer indicator
            // immediately.
            if (!loadData._reLoadData(false)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        adapter = object : _BaseRecyclerAdapter<Item>() {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Item) {

                // Type 0 binds a full order row with its nested goods list, and type 1 binds only
                // a month header title.
                when (item.type) {
                    0 -> {
                        val data = item.data!!

                        // Orders with biz "2" are labelled with the refund-order number text, and
                        // every other biz value uses the order-number label.
                        if (data.biz == "2") {
                            holder.getView<TextView>(R.id.tv_orderCode).text = "退单编号：${data.orderCode}"
                        } else {
                            holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${data.orderCode}"
                        }
                        holder.getView<TextView>(R.id.tv_status).text = data.incomeStatusName

                        holder.getView<TextView>(R.id.tv_date).text = data.createTime ?: ""

                        // A store main account sees the shop commission, and any other account
                        // sees the employee commission, under matching labels.
                        if (UserInfoManager.isStoreMainAccount()) {
                            holder.getView<TextView>(R.id.tv_earningsName).text = "门店收益："
                            holder.getView<TextView>(R.id.tv_orderAmount).text = data.shopCommission.formatRMBPrice(11, 11)
                        } else {
                            holder.getView<TextView>(R.id.tv_earningsName).text = "员工收益："
                            holder.getView<TextView>(R.id.tv_orderAmount).text = data.employeeCommission.formatRMBPrice(11, 11)
                        }

                        // A new nested adapter is built on every bind, listing data.orderGoods
                        // with the item_list_order_goods layout.
                        holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<WithdrawOrderEntity.OrderGood>(R.layout.item_list_order_goods, data.orderGoods) {
                            @SuppressLint("SetTextI18n")
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, good: WithdrawOrderEntity.OrderGood) {


                                // Only the first entry of the comma-separated goodsImages is
                                // loaded, passed through refererUrl, center-cropped, then rounded
                                // with 8.dp corners.
                                holder.getView<ImageView>(R.id.iv_image).let {
                                    Glide.with(it)
                                            .load(good.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                                            .into(it)
                                }

                                holder.getView<TextView>(R.id.tv_name).text = good.goodsName

                                // Goods of type "2" show an empty attribute line. Others join
                                // attributes, quantity with unit, and term of validity using
                                // full-width semicolons.
                                when (good.goodsType) {
                                    "2" -> {
                                        holder.getView<TextView>(R.id.tv_attr).text = ""
                                    }
                                    else -> {
                                        holder.getView<TextView>(R.id.tv_attr).text = good.attrNames + "；" + good.quantity + good.unit + "；效期 " + good.termOfValidity
                                    }
                                }

                                holder.getView<TextView>(R.id.tv_market).text = good.priceOriginal.formatRMBPrice(11, 11)

                                holder.getView<TextView>(R.id.tv_count).text = "×" + good.buyCount

                                // Tapping a goods row navigates exactly like tapping its order
                                // row, using the enclosing order's biz and orderCode rather than
                                // the good's own data.
                                holder.rootView.setOnClickListener {
                                    if (data.biz == "1") {
                                        Intents.internalStartActivity(this@MoneyMangerEarningsFragment, OrderDetailActivity::class.java,
                                                "JASJFSALFJSA" to data.orderCode)
                                    } else if (data.biz == "2") {
                                        Intents.internalStartActivity(this@MoneyMangerEarningsFragment, AfterOrderDetailActivity::class.java,
                                                "EXTRA-ID" to data.orderCode)
                                    }
                                }
                            }
                        }

                        // biz "1" opens OrderDetailActivity and "2" opens
                        // AfterOrderDetailActivity, each passing orderCode under a different extra
                        // key; any other biz value does nothing.
                        holder.rootView.setOnClickListener {
                            if (data.biz == "1") {
                                Intents.internalStartActivity(this@MoneyMangerEarningsFragment, OrderDetailActivity::class.java,
                                        "JASJFSALFJSA" to data.orderCode)
                            } else if (data.biz == "2") {
                                Intents.internalStartActivity(this@MoneyMangerEarningsFragment, AfterOrderDetailActivity::class.java,
                                        "EXTRA-ID" to data.orderCode)
                            }
                        }
                    }
                    1 -> {
                        holder.getView<TextView>(R.id.tv_name).text = item.title
                    }
                }
            }

            // Item.type serves directly as the view type, and getLayoutResource maps it to the
            // header or order layout.
            override fun __getItemViewType(position: Int): Int {

                return getItem(position).type
            }

            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    0 -> R.layout.item_list_money_earnings
                    1 -> R.layout.item_list_order_month
                    else -> super.getLayoutResource(viewType)
                }
            }

            // This layout is shown when the adapter holds no rows, for example when a refresh
            // returns an empty page.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }

        requireView().findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    // Inserts a month header item whenever the month of createTime changes
    private fun assemblyList(list: MutableList<WithdrawOrderEntity.Item>?): List<Item> {
        // A null page yields an empty list, which on refresh clears the adapter.
        val buffer = mutableListOf<Item>()
        list?.forEach {
            // Takes the part of createTime before the first space. A value shaped YYYY-MM-DD
            // hh:mm:ss gives YYYY-MM-DD, then the cut at the last hyphen gives YYYY-MM as the
            // header title.
            val date = it.createTime?.split(" ")?.firstOrNull()

            // Orders with a missing or blank time get no header and leave month unchanged, so they
            // fall under whichever header came before.
            if (!date.isNullOrBlank()) {
                date.substring(0, date.lastIndexOf("-")).apply {
                    if (this != this@MoneyMangerEarningsFragment.month) {
                        this@MoneyMangerEarningsFragment.month = this
                        buffer += Item(1, this, null)
                    }
                }
            }

            // Each order row follows any header it triggered. A month that reappears after a
            // different month gets a second header.
            buffer += Item(0, null, it)
        }
        return buffer
    }
}
