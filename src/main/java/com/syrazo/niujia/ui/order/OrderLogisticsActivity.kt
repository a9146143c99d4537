/*
 * Shows shipment tracking for an order, with one swipeable page per tracking number. The activity
 * reads the order code, the list of tracking numbers and an optional order code type from its
 * launch intent. A pager adapter then builds one fragment per tracking number and hands it the
 * shared order values plus that page's number. Each fragment keeps those values in its arguments
 * and requests logistics data once its view exists. It fills a header and a timeline list from the
 * reply, and the tabs appear only when there is more than one package.
 */
package com.syrazo.niujia.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.LogisticsEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.setTextBold
import kotlinx.android.synthetic.main.activity_order_logistics.*
import kotlinx.android.synthetic.main.fragment_order_logistices.*

class OrderLogisticsActivity : BaseActivity() {

    private lateinit var orderCode: String
    private lateinit var codes: List<String>
    private var orderCodeType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        // Both of these extras are required, because a missing one throws here. The codes list
        // must also be assigned before initView runs, since the pager's getCount reads it.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        codes = intent?.getStringArrayListExtra("SFSAFAFS")!!
        // Unlike the other two extras, this one may be absent, and a null value is passed on to
        // every page and into its request.
        orderCodeType = intent?.getStringExtra("ASDA")
        initView()
    }

    private fun initView() {

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return codes.size
            }
            // The fragment keeps these in its arguments, so the pages restored after a recreate
            // still have them.
            override fun getItem(position: Int): Fragment {
                val fragment = LogisticsFragment()
                fragment.orderCode = orderCode
                fragment.trackingSn = codes[position]
                fragment.orderCodeType = orderCodeType
                return fragment
            }
            override fun getPageTitle(position: Int): CharSequence? {
                // Titles are numbered from 1, so the page at position 0 is titled 包裹1 and the
                // second page 包裹2.
                return "包裹${position + 1}"
            }
        }
        tabLayout.setupWithViewPager(viewPager)

        // With zero or one tracking number there is nothing to switch between, so the tab strip is
        // removed, while two numbers show two tabs.
        if (viewPager.adapter!!.count <= 1)
            tabLayout.visibility = View.GONE
        else
            tabLayout.visibility = View.VISIBLE
    }

    class LogisticsFragment : BaseFragment() {

        private lateinit var loadData: LoadData<LogisticsEntity>
        lateinit var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>
        /**
         * Each setter of these three properties writes into the arguments bundle, creating one if
         * none exists yet. Each getter reads the value back, so a property stays null until its
         * setter has run.
         */
        var orderCode: String?
            get() = arguments?.getString("orderCode")
            set(value) { arguments = (arguments ?: Bundle()).apply { putString("orderCode", value) } }
        var trackingSn: String?
            get() = arguments?.getString("trackingSn")
            set(value) { arguments = (arguments ?: Bundle()).apply { putString("trackingSn", value) } }
        var orderCodeType: String?
            get() = arguments?.getString("orderCodeType")
            set(value) { arguments = (arguments ?: Bundle()).apply { putString("orderCodeType", value) } }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest, because the request's completion callback
            // writes into adapter, which is lateinit and would throw if not yet assigned.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData<LogisticsEntity>(Api.Logistics, this)
            // On completion only a non-null data payload updates the screen, so a reply without
            // data leaves the header and the list as they were.
            loadData._setOnLoadingListener(object : LoadingHelper<LogisticsEntity>(layout_context, loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<LogisticsEntity>) {
                    result.data?.let {
                        tv_name.text = it.logisticsCompanyName
                        // The number shown comes from this page's own arguments, not from the
                        // reply.
                        tv_code.text = "快递单号：$trackingSn"
                        adapter._setItemToUpdate(result.data.traceList)
                    }
                }
            })
            // All three argument values are sent as request parameters, and orderCodeType may be
            // null here.
            loadData._refreshData("orderCodeType" to orderCodeType, "orderCode" to orderCode, "trackingSn" to trackingSn)
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, trace: LogisticsEntity.Trace) {
                    // Every branch sets all six styled properties, because a recycled holder would
                    // otherwise keep the previous row's line visibility, icon, colours and
                    // boldness. With a single trace, position 0 is also the last position, but
                    // this first branch wins, so line2 stays visible.
                    if (position == 0) {
                        holder.getView<View>(R.id.line).visibility = View.GONE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_black))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(true)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray_dark))
                    } else if (position == itemCount - 1) {
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                    } else {
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                    }

                    // Text is set after styling for every row, whatever its position.
                    holder.getView<TextView>(R.id.tv_message).text = trace.content
                    holder.getView<TextView>(R.id.tv_date).text = trace.time
                }
            }
            recyclerView.adapter = adapter
        }
    }

}
