/*
 * Shows a user's past orders in six swipeable tabs, each page a pull-to-refresh list. The activity
 * builds a pager adapter whose first five pages are OrderFragment instances, each filtered by an
 * orderStatus value chosen from its tab position, and whose sixth page is an AfterOrderFragment
 * for after-sales orders. Each fragment inflates the same refresh-list layout, builds its adapter
 * first and then wires a LoadData request to the refresh layout and that adapter. Each order card
 * holds a nested goods list, and in the order tabs tapping the card or one of its goods rows opens
 * OldOrderDetailActivity for that order.
 */
package com.syrazo.niujia.ui.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.old.OldAfterOrderListEntity
import com.syrazo.niujia.entity.old.OldOrderListEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.internalStartActivity
import com.selsaza.kotlin.dp

class OldOrderListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_list)
        initView()
    }

    private fun initView() {
        // FragmentPagerAdapter calls getItem only when the manager has no fragment for that page
        // yet, so the status set below is written once per new page.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The titles' order must match the position checks in getItem: index 5, the
            // after-sales label, is the one replaced by AfterOrderFragment, and its size of six is
            // the page count.
            val titles = arrayListOf("全部", "待付款", "待发货", "待收货", "待评价", "售后")

            override fun getItem(position: Int): Fragment {
                // The last tab lists after-sales orders
                if (position == 5) {
                    return AfterOrderFragment()
                }
                val frag = OrderFragment()
                // Tab position to order status filter
                frag.status = when (position) {
                    0 -> "-1"
                    // For example, the second tab, labelled as awaiting payment, sends orderStatus
                    // "0".
                    1 -> "0"
                    2 -> "2"
                    3 -> "4"
                    4 -> "5"
                    else -> null
                }
                return frag
            }

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        // Pairs the tab strip with the pager found by the same id, so both use the adapter set
        // above.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    class OrderFragment : BaseFragment() {

        // Kept in the arguments, so a page restored after a recreate keeps its status.
        var status: String?
            get() = arguments?.getString("status")
            set(value) { arguments = (arguments ?: Bundle()).apply { putString("status", value) } }
        private lateinit var adapter: _BaseRecyclerAdapter<OldOrderListEntity.Item>
        private lateinit var loadData: LoadData<OldOrderListEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first: initRequest passes the lateinit adapter to the listener,
            // and reading it before assignment would throw UninitializedPropertyAccessException.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.OldOrderList, this)
            // The same listener gets the refresh layout, the loader and the adapter, so it can
            // link refresh events, load results and the list rows.
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
            // The status is read from the arguments, so a page restored by the fragment manager
            // sends the same filter it was created with.
            loadData._setRequestParams("orderStatus" to status)
            // Runs after the params are set, so the request fired by this first refresh already
            // carries orderStatus; view is non-null here because onViewCreated runs after
            // onCreateView has returned it.
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OldOrderListEntity.Item>(R.layout.item_list_old_order) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, order: OldOrderListEntity.Item) {
                    holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：" + order.orderSn
                    holder.getView<TextView>(R.id.tv_status).text = order.orderStatusStr
                    holder.getView<TextView>(R.id.tv_date).text = order.createdAtStr
                    // A null separateMoney shows as "¥0.00" rather than a blank amount.
                    holder.getView<TextView>(R.id.tv_orderAmount).text = "¥" + (order.separateMoney ?: "0.00")
                    // Both branches set visibility because holders are reused; without the GONE
                    // branch, a card that earlier showed an isWithdraw order would keep the badge.
                    if (order.isWithdraw) {
                        holder.getView<View>(R.id.iv_status).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(R.id.iv_status).visibility = View.GONE
                    }
                    // A new inner adapter is built on every bind, so the nested list always shows
                    // this order's goodsList and never one from a recycled card.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OldOrderListEntity.Goods>(R.layout.item_list_order_goods, order.goodsList) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OldOrderListEntity.Goods) {
                            // Glide.with(view) ties the load to that view's host, so it stops with
                            // it. Images are center-cropped and then given rounded corners of
                            // radius 8.dp(). The gray color is shown while loading, on error, and
                            // as the fallback when goodsImg is null, because the safe call then
                            // passes a null model.
                            Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                    .load(goods.goodsImg?.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray))
                                    .into(holder.getView<ImageView>(R.id.iv_image))
                            holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                            holder.getView<TextView>(R.id.tv_market).text = "¥" + goods.goodsPrice
                            // Builds one line from the attribute and validity date, e.g. goodsAttr
                            // "500ml" gives "500ml；效期 " followed by validityDate.
                            holder.getView<TextView>(R.id.tv_attr).text = goods.goodsAttr + "；效期 " + goods.validityDate
                            holder.getView<TextView>(R.id.tv_count).text = "×" + goods.goodsNumber
                            holder.rootView.setOnClickListener {
                                // Rows of the nested list receive taps inside the goods area, so
                                // they get their own listener that opens the same detail page as
                                // the card, with this order's orderId.
                                this@OrderFragment.internalStartActivity(OldOrderDetailActivity::class.java, "JASJFSALFJSA" to order.orderId)
                            }
                        }
                    }
                    holder.rootView.setOnClickListener {
                        // The card itself opens the detail page, passing orderId as the extra the
                        // detail activity is started with.
                        this@OrderFragment.internalStartActivity(OldOrderDetailActivity::class.java, "JASJFSALFJSA" to order.orderId)
                    }
                }

                // Layout the adapter uses when it has no items.
                override fun getEmptyLayoutResource() = R.layout.layout_empty
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

    }

    /**
     * Mirrors OrderFragment but loads after-sales orders with no filter and reuses the order card
     * layout with its tool row hidden.
     */
    class AfterOrderFragment : BaseFragment() {

        var status: String? = null
        private lateinit var adapter: _BaseRecyclerAdapter<OldAfterOrderListEntity.Item>
        private lateinit var loadData: LoadData<OldAfterOrderListEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            // Same order as in OrderFragment: the adapter must exist before initRequest hands it
            // to the listener.
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.OldAfterOrderList, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
            // Called with no pairs, so this request sends no orderStatus filter.
            loadData._setRequestParams()
            // Starts the first load at once instead of waiting for the user to pull.
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OldAfterOrderListEntity.Item>(R.layout.item_list_old_order) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, order: OldAfterOrderListEntity.Item) {
                    holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：" + order.orderSn
                    // After-sales items carry their own status text and date fields, reStatuStr
                    // and createdStr, in place of the order fields.
                    holder.getView<TextView>(R.id.tv_status).text = order.reStatuStr
                    holder.getView<TextView>(R.id.tv_date).text = order.createdStr
                    // The card layout is shared with the order tabs, so its tools row is hidden
                    // here, and it must be set on every bind.
                    holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OldAfterOrderListEntity.Goods>(R.layout.item_list_order_goods, order.goodsList) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OldAfterOrderListEntity.Goods) {
                            // Same image rules as the order tab: the gray color for loading, error
                            // and a null goodsImg.
                            Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                    .load(goods.goodsImg?.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray))
                                    .into(holder.getView<ImageView>(R.id.iv_image))
                            holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                            holder.getView<TextView>(R.id.tv_market).text = "¥" + goods.goodsPrice
                            holder.getView<TextView>(R.id.tv_attr).text = goods.goodsAttr + "；效期 " + goods.validityDate
                            holder.getView<TextView>(R.id.tv_count).text = "×" + goods.goodsNumber
                            holder.rootView.setOnClickListener {

                            }
                        }
                    }
                    holder.rootView.setOnClickListener {

                    }
                }

                // Shown when the after-sales list is empty.
                override fun getEmptyLayoutResource() = R.layout.layout_empty
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

    }

}
