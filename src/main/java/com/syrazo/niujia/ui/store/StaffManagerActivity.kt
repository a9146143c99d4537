/*
 * Shows staff management as two tabs in a view pager: an account list and a sales table. In the
 * account tab, each row's buttons either reset that staff member's password through a separate
 * request or open an editor; returning with a success result from the editor or from the add
 * screen reloads the list. The sales tab asks the server for per-staff figures between a start and
 * end date. These dates are first set to the first day of the current month and today, and later
 * replaced by dates chosen in a dialog. In both fragments the adapter is built in initView before
 * initRequest runs.
 */
package com.syrazo.niujia.ui.store

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.StaffListEntity
import com.syrazo.niujia.entity.StaffResetEntity
import com.syrazo.niujia.entity.StaffSalesEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._ViewPager
import com.selsaza.kotlin.Intents

import kotlinx.android.synthetic.main.activity_manager_staff.*
import kotlinx.android.synthetic.main.fragment_staff_data.*
import kotlinx.android.synthetic.main.fragment_staff_list.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * @desc 员工管理
 */
class StaffManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_staff)
        initView()
    }

    private fun initView() {
        // The tab titles list and getItem must agree: position 0 gives the account list and every
        // other position gives the sales tab, so adding a title without a matching branch would
        // repeat the sales fragment.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = mutableListOf("帐号管理", "员工销售")
            override fun getCount(): Int = titles.size
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> StaffFragment()
                    else -> StaffDataFragment()
                }
            }

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        // Tab labels come from getPageTitle, so this call needs the adapter to be set first.
        tabLayout.setupWithViewPager(viewPager)
    }

    class StaffFragment : BaseFragment() {

        private lateinit var adapter: _BaseRecyclerAdapter<StaffListEntity.Item>
        private lateinit var loadData: LoadData<StaffListEntity>
        /**
         * Left non-private and late-initialised; it is set in initRequest and read only from row
         * click listeners, which exist after that has run.
         */
        lateinit var resetData: LoadData<StaffResetEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_staff_list, container, false)
        }

        /**
         * initView must run first because initRequest passes the adapter to
         * SimpleListRequestListener, and reading that lateinit before it is set would throw.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initRequest() {
            // The reset request is kept apart from the list request, so completing a reset shows a
            // dialog with the returned data and does not reload the list.
            resetData = LoadData<StaffResetEntity>(Api.StaffReset, this).apply {
                _setOnLoadingListener(object : SimpleProgressRequestListener<StaffResetEntity>(this@StaffFragment) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<StaffResetEntity>) {
                        DialogUtils.showStaffSuccess(requireActivity(), result.data)
                    }
                })
            }
            loadData = LoadData(Api.StaffList, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(this@StaffFragment.smartRefreshLayout, loadData, adapter))
            loadData._setRequestParams()
            // Called after the listener is attached, so the first load begins only once its
            // results can be delivered to the adapter and refresh layout.
            smartRefreshLayout.autoRefresh()
        }

        private fun initView() {

            // The bottom bar is made visible only for the store's main account; otherwise it keeps
            // whatever visibility the layout gives it.
            if (UserInfoManager.isStoreMainAccount()) {
                layout_bottom.visibility = View.VISIBLE
            }

            tv_append.setOnClickListener(this)
            adapter = object : _BaseRecyclerAdapter<StaffListEntity.Item>(R.layout.item_list_staff) {

                override fun bindViewHolder(holder: _ViewHolder, position: Int, staff: StaffListEntity.Item) {
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = staff.realName
                    // The status icon is selected only when status is exactly the string "0"; any
                    // other value, including null, leaves it unselected.
                    holder.getView<ImageView>(com.bolaa.niujia.R.id.tv_status).isSelected = staff.status == "0"
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_account).text =
                            "手机号码：${staff.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"

                    holder.getView<View>(R.id.tv_reset).setOnClickListener {
                        DialogUtils.showAlertDialog2(requireActivity(), "确认重置密码吗？") {
                            // The reset runs only after the user confirms the dialog, and it sends
                            // this row's id as the "id" parameter.
                            resetData._refreshData("id" to staff.id)
                        }
                    }
                    holder.getView<View>(R.id.tv_edit).setOnClickListener {
                        // Request code 66 marks a return from the edit screen in onActivityResult;
                        // the staff id travels under the "EXTRA-ID" key.
                        Intents.internalStartActivityForResult(this@StaffFragment, StaffEditActivity::class.java,
                                66, "EXTRA-ID" to staff.id)
                    }
                }

                override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
            }
            recyclerView.adapter = adapter
        }

        override fun onClick(v: View) {
            when (v.id) {
                com.bolaa.niujia.R.id.tv_append -> {
                    // Request code 77 marks a return from the add screen.
                    Intents.internalStartActivityForResult(this, StaffAppendActivity::class.java, 77)
                }
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Results other than RESULT_OK, such as a cancelled edit, leave the list as it is;
            // both known request codes reload it the same way.
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    66 -> {
                        loadData._refreshData()
                    }

                    77 -> {
                        loadData._refreshData()
                    }
                }
            }
        }
    }

    class StaffDataFragment : BaseFragment() {

        private lateinit var startDate: String
        private lateinit var endDate: String
        lateinit var adapter: _BaseRecyclerAdapter<StaffSalesEntity>
        /**
         * The whole response is one list and has no paging, so each load replaces the table rows.
         */
        private lateinit var loadData: LoadData<List<StaffSalesEntity>>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_staff_data, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.StaffSales, this)
            loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<StaffSalesEntity>>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<StaffSalesEntity>>) {
                    // Replaces the adapter contents with the returned list, so a date change never
                    // adds rows on top of earlier results.
                    adapter._setItemToUpdate(result.data)
                }
            })
        }

        private fun initView() {
            tv_date.setOnClickListener(this)
            // Both dates are sent as "yyyy-MM-dd". endDate is today, and setting the day of month
            // to 1 moves the same Calendar back to the month's first day for startDate.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
            val day = Calendar.getInstance()
            endDate = format.format(day.time)
            day.set(Calendar.DAY_OF_MONTH, 1)
            startDate = format.format(day.time)
            // substring(2) drops the first two year digits and the dashes become dots, so
            // "yyyy-MM-dd" is shown as "yy.MM.dd".
            tv_date.text = "${startDate.substring(2, startDate.length).replace("-", ".")} - ${endDate.substring(2, endDate.length).replace("-", ".")}"

            adapter = object : _BaseRecyclerAdapter<StaffSalesEntity>(R.layout.item_list_staff_data) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, sales: StaffSalesEntity) {
                    // Rows alternate white and a light tint by even or odd position, but the last
                    // row is handled apart. With five rows, position 4 is last and even, so it is
                    // transparent. With four rows, position 3 is last and odd, so it gets the
                    // drawable with rounded bottom corners.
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

                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = sales.realName
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_sales).text = sales.saleOrderAmount
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_totalSales).text = sales.saleSkuCount
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_orderCount).text = sales.saleOrderCount
                    holder.getView<TextView>(R.id.tv_earnings).text = sales.incomeAmount
                    holder.getView<TextView>(R.id.tv_user).text = sales.memberCount
                }

                override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_90
            }
            recyclerViewInfo.adapter = adapter
        }

        /**
         * The first load waits until the tab is first shown, so the sales request is not sent
         * while only the account tab is on screen.
         */
        override fun __onFragmentFirstVisible() {
            refreshData()
        }

        private fun refreshData() {
            loadData._refreshData("startDate" to startDate, "endDate" to endDate)
        }

        override fun onClick(v: View) {
            when (v.id) {
                com.bolaa.niujia.R.id.tv_date -> {
                    // The picked start and end replace the stored dates before refreshData, so the
                    // request uses the new range; the label is built with the same format as in
                    // initView.
                    DialogUtils.showSelectDate(requireActivity(), callback = { start, end ->
                        startDate = start
                        endDate = end
                        tv_date.text = "${start.substring(2, start.length).replace("-", ".")} - ${end.substring(2, end.length).replace("-", ".")}"
                        refreshData()
                    })
                }
            }
        }
    }
}
