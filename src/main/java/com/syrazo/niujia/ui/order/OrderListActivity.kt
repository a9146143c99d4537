/*
 * Shows the user's orders in five tabs, each an OrderFragment that loads one status from
 * Api.OrderList, with a search field that filters every tab by order code. The activity builds the
 * pages through a FragmentPagerAdapter and keeps each page in the fragments array. A search writes
 * the keyword into each stored page, then posts an EventBus string that every page with a live
 * view answers by reloading with its own status and the new code. Each order row shows its status,
 * amount, discounts and goods in nested lists, and a tap opens OrderDetailActivity with the order
 * code.
 */
package com.syrazo.niujia.ui.order

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.OrderListEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.tools.Utils
import com.syrazo.niujia.tools.formatRMBPrice
import com.syrazo.niujia.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.helper._SoftKeyboardStateHelper
import com.selsaza.core.utils._EditTexts
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.startActivity

import kotlinx.android.synthetic.main.activity_order_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderListActivity : BaseActivity() {

    /**
     * The search text in force; null means no filter. It is copied into pages as they are created
     * and pushed to existing ones by refreshData.
     */
    private var keyword: String? = null
    private var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        // Starting tab, 0 to 4; a missing extra or null intent falls back to 0, the first tab.
        index = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        initView()
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        // The pager creates pages lazily, so fragments slots stay null until their page is first
        // built or restored.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")
            override fun getItem(position: Int): Fragment {
                // getItem runs only when the pager has no fragment for this position. After a
                // recreate, the fragment manager restores the pages without calling it; they keep
                // their status in the arguments, and instantiateItem fills their array slots.
                fragments[position] = OrderFragment()
                when (position) {
                    // Tab codes match the order status codes decoded in bindViewHolder; the first
                    // tab, and any other position, gets "0".
                    1 -> fragments[position]?.status = "20"
                    2 -> fragments[position]?.status = "30"
                    3 -> fragments[position]?.status = "40"
                    4 -> fragments[position]?.status = "100"
                    else -> fragments[position]?.status = "0"
                }
                // A page created after a search starts with the current keyword, so it needs no
                // event to catch up.
                fragments[position]?.orderCode = keyword
                return fragments[position]!!
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The cast holds because getItem only ever returns OrderFragment; this keeps the
                // array pointing at the live page even when super returns a restored one.
                return super.instantiateItem(container, position).also { fragments[position] = it as OrderFragment }
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

        }
        tabLayout.setupWithViewPager(viewPager)
        // Set after the adapter and tabs are attached, so the chosen tab's page is built and
        // selected.
        viewPager.currentItem = index
        _SoftKeyboardStateHelper(this, false)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
            }

            override fun onSoftKeyboardClosed() {
                // Dropping focus when the keyboard hides leaves no cursor in the search field.
                edit_query.clearFocus()
            }
        })
        edit_query.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts.hideInputMethod(edit_query)
                keyword = edit_query.text.toString()
                refreshData()
                true
            } else {
                false
            }
        })
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires only when the field becomes empty, e.g. after deleting the last character,
                // clearing the filter so every tab reloads unfiltered.
                if (s?.length == 0) {
                    _EditTexts.hideInputMethod(edit_query)
                    keyword = null
                    refreshData()
                }
            }

        })
        Utils.checkEditCleanEye(edit_query, iv_clean, null)
    }

    private fun refreshData() {

        // Null slots are pages not yet created; they get the keyword from getItem later.
        fragments.forEach {
            it?.orderCode = keyword
        }
        // Posting after the fields are written matters: EventBus's default posting delivers on
        // this thread, and the handlers read orderCode straight away.
        EventBus.getDefault().post(Constant.NOTIFY_CHANGE_ORDER_KEYWORD)

    }


    /**
     * One slot per tab title, indexed by pager position. Initialised when the activity is
     * constructed, before onCreate runs initView.
     */
    private val fragments = arrayOfNulls<OrderFragment>(5)

    class OrderFragment : BaseFragment() {
        // Kept in the arguments, so a page restored after a recreate keeps its status.
        var status: String?
            get() = arguments?.getString("status")
            set(value) { arguments = (arguments ?: Bundle()).apply { putString("status", value) } }
        // Written by the activity before and after the view exists. A page whose view is detached
        // misses the event, but it still loads with this value when its view is rebuilt.
        var orderCode: String? = null
        private lateinit var loadData: LoadData<OrderListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_list_refresh, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first, since initRequest hands the lateinit adapter to the loading
            // listener.
            initView()
            initRequest()
            // Registered only after loadData is set, so changeOrderKeyword never meets an
            // uninitialised loader.
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            loadData = LoadData<OrderListEntity>(Api.OrderList, this)
            // view is non-null here because this runs from onViewCreated.
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById(R.id.smartRefreshLayout), loadData, adapter))

            loadData._setRequestParams("status" to status, "orderCode" to orderCode)

            // Starting the layout's refresh is how this method triggers the first load; loadData
            // is not called directly here.
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order) {
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, order: OrderListEntity.Item) {

                    // Order type "2" shows the type badge; every other value hides it, which also
                    // resets recycled rows.
                    if (order.orderType == "2") {
                        holder.getView<View>(R.id.iv_type).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(R.id.iv_type).visibility = View.GONE
                    }
                    // 10已关闭 20待付款 100已完成 30待发货 40已发货
                    holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${order.orderCode}"
                    when (order.status) {
                        "10" -> holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                        "20" -> holder.getView<TextView>(R.id.tv_status).text = "待付款"
                        "100" -> holder.getView<TextView>(R.id.tv_status).text = "已完成"
                        "30" -> holder.getView<TextView>(R.id.tv_status).text = "待发货"
                        "40" -> holder.getView<TextView>(R.id.tv_status).text = "已发货"
                    }
                    holder.getView<TextView>(R.id.tv_date).text = order.createTime
                    // Both the currency sign and digits are drawn at size 12.
                    holder.getView<TextView>(R.id.tv_orderAmount).text = order.paymentMoney.formatRMBPrice(rmbSize = 12, textSize = 12)

                    // The discount block shows only when the list has at least one entry; null and
                    // empty both hide it.
                    if (order.discountList != null && order.discountList.isNullOrEmpty().not()) {
                        holder.getView<View>(R.id.layout_discount).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.recyclerViewTag).adapter = object : _BaseRecyclerAdapter<OrderListEntity.Discount>(R.layout.item_list_order_discount, order.discountList) {
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, discount: OrderListEntity.Discount) {

                                // A null type becomes "", which falls to the else branch and shows
                                // the activity name.
                                when (discount.type ?: "") {
                                    "1" -> holder.getView<TextView>(R.id.tv_name).text = "优惠券抵扣"
                                    "2" -> holder.getView<TextView>(R.id.tv_name).text = "特价优惠"
                                    "3" -> holder.getView<TextView>(R.id.tv_name).text = "组合优惠"
                                    else -> holder.getView<TextView>(R.id.tv_name).text = discount.actName
                                }
                                holder.getView<TextView>(R.id.tv_discount).text = "-￥${discount.discountMoney}"

                            }
                        }
                    } else {
                        holder.getView<View>(R.id.layout_discount).visibility = View.GONE
                    }
                    // A new goods adapter is built on every bind, so the inner list always
                    // reflects this order's detailList.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_list_order_goods, order.detailList) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderListEntity.Goods) {
                            // goodsImages holds comma-separated URLs and only the first is shown,
                            // e.g. "a.jpg,b.jpg" loads "a.jpg". A null value gives a null model,
                            // which Glide answers with the gray fallback.
                            Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                    .load(item.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(8.dp()))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray))
                                    .into(holder.getView(R.id.iv_image))
                            holder.getView<TextView>(R.id.tv_name).text = item.goodsName;
                            holder.getView<TextView>(R.id.tv_market).text = "¥" + item.priceOriginal;
                            // Goods type "2" has no attribute line; otherwise it reads as
                            // attributes, quantity with unit, and validity, e.g. "红色；10盒；效期 2年".
                            if (item.goodsType == "2") {
                                holder.getView<TextView>(R.id.tv_attr).text = ""
                            } else {
                                holder.getView<TextView>(R.id.tv_attr).text = item.attrNames + "；" + item.quantity + item.unit + "；" + "效期 ${item.termOfValidity}";
                            }
                            holder.getView<TextView>(R.id.tv_count).text = "×" + item.buyCount;
                            holder.rootView.setOnClickListener {
                                // The click passes the order's code, taken from the outer order, so
                                // every goods row opens the same order.
                                startActivity<OrderDetailActivity>("JASJFSALFJSA" to order.orderCode)
                            }
                            // The discount tag is shown only under the last goods row of an order with discounts
                            if (position == itemCount - 1 && order.discountList != null && order.discountList.isNullOrEmpty().not()) {
                                // itemCount resolves to the goods adapter, the nearest receiver,
                                // so this checks the last goods row of this order.
                                holder.getView<View>(R.id.tv_discountTag).visibility = View.VISIBLE
                            } else {
                                holder.getView<View>(R.id.tv_discountTag).visibility = View.GONE
                            }
                        }
                    }
                    // The whole order row opens the same detail screen as its goods rows.
                    holder.rootView.setOnClickListener {
                        startActivity<OrderDetailActivity>("JASJFSALFJSA" to order.orderCode)
                    }
                }
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        // Reloads the list with the current search keyword
        @Subscribe
        fun changeOrderKeyword(key: String) {
            // Every String posted on the bus reaches this method; only the keyword notice triggers
            // a reload, which keeps this page's own status and reads the orderCode just written by
            // the activity.
            if (key == Constant.NOTIFY_CHANGE_ORDER_KEYWORD) {
                loadData._refreshData("status" to status, "orderCode" to orderCode)
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Pairs with the register in onViewCreated, so each rebuilt view registers once again.
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                _EditTexts.hideInputMethod(edit_query)
                // Unlike clearing the field, searching with it empty here sets keyword to ""
                // rather than null.
                keyword = edit_query.text?.toString()
                refreshData()
            }
        }
    }
}
