/*
 * Shows the shipping records of one old order. It reads the order id from the launching intent,
 * requests the order detail and pages through one fragment per parcel. LoadData fetches the
 * entity, and the LoadingHelper listener, given layout_root, passes the result to initData.
 * initData builds the pager and shows the tab strip only for two or more parcels. Each
 * LogisticsFragment gets its parcel through its arguments and draws the tracking log as a timeline
 * whose first and last rows are styled apart.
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
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.old.OldOrderDetailEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.widget.TabLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.setTextBold
import kotlinx.android.synthetic.main.activity_order_logistics.*
import kotlinx.android.synthetic.main.fragment_order_logistices.*

class OldOrderLogisticsActivity : BaseActivity() {

    private lateinit var orderId: String

    private lateinit var loadData: LoadData<OldOrderDetailEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        // The !! makes a launch without the "EXTRA-ID" string extra fail with a
        // NullPointerException here, before any request is sent.
        orderId = getIntent()?.getStringExtra("EXTRA-ID")!!
        // Runs after setContentView because the loading helper is given layout_root, which the
        // synthetic import finds in the inflated layout.
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OldOrderDetail, this)
        // Only completion is overridden; result.data is handed on as the whole order detail.
        loadData._setOnLoadingListener(object : LoadingHelper<OldOrderDetailEntity>(layout_root, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OldOrderDetailEntity>) {
                initData(result.data)
            }
        })
        // The listener is attached before this call so the completion reaches initData; the id
        // travels as the "orderId" parameter.
        loadData._refreshData("orderId" to orderId)
    }

    private fun initData(data: OldOrderDetailEntity) {
        // With no parcels the pager is left without an adapter and only the toast appears.
        if (data.shippingInfo.isEmpty()) {
            showToast("无物流信息")
            return
        }
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = data.shippingInfo.size

            override fun getItem(position: Int): Fragment {
                val fragment = LogisticsFragment()
                // The parcel is assigned before the pager attaches the fragment, so initView reads
                // it once the view exists; it is kept in the arguments, so a page restored after a
                // recreate still has it.
                fragment.data = data.shippingInfo[position]
                return fragment
            }

            // Titles count from one, so three parcels give tabs 包裹1, 包裹2 and 包裹3.
            override fun getPageTitle(position: Int): CharSequence = "包裹${(position + 1)}"
        }
        tabLayout.setupWithViewPager(viewPager)
        // Tabs are only shown when there is more than one parcel
        if (viewPager.adapter?.count!! <= 1) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
    }

    // A nested rather than inner class, so it holds no reference to the activity and the fragment
    // manager can rebuild it with its no-argument constructor.
    class LogisticsFragment : BaseFragment() {

        /**
         * The getter reads the "data" entry back from the arguments and yields null when none was
         * stored. The setter creates the Bundle on first use and keeps any other keys. Because it
         * replaces the arguments, it has to be assigned before the fragment is added.
         */
        var data: OldOrderDetailEntity.ShippingInfo?
            get() = arguments?.getSerializable("data") as OldOrderDetailEntity.ShippingInfo?
            set(value) { arguments = (arguments ?: Bundle()).apply { putSerializable("data", value) } }

        /**
         * Rebuilt in initView each time the fragment's view is created.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<OldOrderDetailEntity.ShippingLog>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
        }

        /**
         * A null parcel leaves both text views empty and passes a null list to the adapter.
         */
        private fun initView() {
            tv_name.text = data?.shippingName
            tv_code.text = data?.trackingNo
            val list = data?.shippingLog
            adapter = object : _BaseRecyclerAdapter<OldOrderDetailEntity.ShippingLog>(R.layout.item_list_logistics, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, log: OldOrderDetailEntity.ShippingLog) {
                    // First entry is highlighted, last entry ends the timeline
                    when (position) {
                        // Position 0 hides line and shows line2.
                        0 -> {
                            holder.getView<View>(R.id.line).visibility = View.GONE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_black))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(true)
                            holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray_dark))
                        }
                        // With a single log entry, position 0 matches the first branch, so that
                        // row is styled as the newest and keeps line2 visible.
                        itemCount - 1 -> {
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.GONE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                            holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                        }
                        else -> {
                            // Every branch sets the same six properties because recycled holders
                            // would otherwise keep the styling of the row they showed before.
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                            holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                        }
                    }
                    // Text is filled in after the branch so it is set the same way for every row.
                    holder.getView<TextView>(R.id.tv_message).text = log.context
                    holder.getView<TextView>(R.id.tv_date).text = log.timeStr
                }
            }
            recyclerView.adapter = adapter
        }

    }

}
