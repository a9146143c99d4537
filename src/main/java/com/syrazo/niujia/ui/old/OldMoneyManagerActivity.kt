/*
 * Shows an account screen with four summary amounts and a two-page pager of earnings and
 * withdrawal records, each page filtered by a status picked in a shared chip strip. onCreate
 * builds the views first and then the requests. When the summary request completes, it fills the
 * amounts and reloads whichever page is on screen with that page's stored status. Withdrawal
 * submits, pull-to-refresh and a returning child screen all rerun that same summary request.
 * tabItemStatus1 and tabItemStatus2 are shared by the chip adapter, the pager adapter and the
 * fragment refresh calls.
 */
package com.syrazo.niujia.ui.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.old.OldEarningsInfoEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.widget.TTFTextView
import com.syrazo.niujia.widget.dialog.ProtocolDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView

class OldMoneyManagerActivity : BaseActivity() {

    /**
     * Assigned in initRequest, so the listeners set up in initView may only call it once onCreate
     * has finished.
     */
    lateinit var loadData: LoadData<OldEarningsInfoEntity>
    private lateinit var withdrawData: LoadData<Void>
    private lateinit var checkData: LoadData<Boolean>
    /**
     * Both fields are replaced in instantiateItem, so later refreshData calls reach the fragments
     * the pager actually shows.
     */
    var orderFragment = OldMoneyMangerEarningsFragment()
    var historyFragment = OldMoneyMangerHistoryFragment()

    private lateinit var tabAdapter: _BaseRecyclerAdapter<String>
    /**
     * Chip labels for page 0; bindViewHolder maps chip positions 0 to 2 to status "0" to "2".
     */
    private val tab1 = mutableListOf("待入账","已入账","已提现")
    /**
     * Chip labels for page 1; bindViewHolder maps chip positions 0 to 3 to status "1" to "4".
     */
    private val tab2 = mutableListOf("提现成功","提现审核中","打款中","提现失败")

    /**
     * Each page keeps its own status, so switching pages keeps each page's chip selection. The
     * defaults "0" and "1" select the first chip of each strip.
     */
    var tabItemStatus1: String? = "0"
    var tabItemStatus2: String? = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_old_manager_money)
        // Runs before initRequest, while the request fields are still unset. This works because
        // the click, refresh and page listeners fire only after onCreate returns.
        initView()
        initRequest()
    }

    private fun initRequest(){
        checkData = LoadData<Boolean>(Api.CheckAgreeProtocol, this)
        checkData._setOnLoadingListener(object : SimpleRequestListener<Boolean>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Boolean>) {
                // Only an explicit false opens the dialog, so a null result shows nothing.
                if (result.data == false) {
                    ProtocolDialog(this@OldMoneyManagerActivity,"29").show()
                }

            }

        })
        // The same id "29" is passed to ProtocolDialog above.
        checkData._refreshData("id" to "29")
        withdrawData = LoadData<Void>(Api.OldWithdrawSubmit, this)
        withdrawData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Reloading the summary also reloads the visible page through loadData's listener.
                loadData._refreshData()
            }
        })

        loadData = LoadData<OldEarningsInfoEntity>(Api.OldMoneyManager, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<OldEarningsInfoEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OldEarningsInfoEntity>) {
                // Stops the pull-to-refresh indicator with no delay, whichever path started the
                // request.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
                initData(result.data)
                // Only the page on screen is reloaded, each with its own stored status.
                if (findViewById<ViewPager>(R.id.viewPager).currentItem == 0){
                    orderFragment.refreshData(tabItemStatus1)
                }else{
                    historyFragment.refreshData(tabItemStatus2)
                }
            }
        })
        loadData._refreshData()
    }

    /**
     * A null result leaves the amounts already shown unchanged.
     */
    fun initData(data:OldEarningsInfoEntity?){
        data?.also {
            findViewById<TTFTextView>(R.id.tv_amount).text = it.canWithdrawAmount
            findViewById<TTFTextView>(R.id.tv_un).text = it.unRecordAmount
            findViewById<TTFTextView>(R.id.tv_ing).text = it.withdrawIngAmount
            findViewById<TTFTextView>(R.id.tv_ed).text = it.withdrawAmount
        }
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_withdraw).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_history).setOnClickListener(this)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // bindViewHolder picks its status mapping from the pager's current page, so the chip
            // list swapped in here has to match that page.
            override fun onPageSelected(position: Int) {
                if (position == 0){
                    findViewById<_TextView>(R.id.tv_order).isSelected = true
                    findViewById<_TextView>(R.id.tv_history).isSelected = false
                    tabAdapter._setItemToUpdate(tab1)
                }else{
                    findViewById<_TextView>(R.id.tv_order).isSelected = false
                    findViewById<_TextView>(R.id.tv_history).isSelected = true
                    tabAdapter._setItemToUpdate(tab2)
                }
            }

        })
        // onPageSelected does not fire for the initial page, so page 0's header is marked selected
        // by hand.
        findViewById<_TextView>(R.id.tv_order).isSelected = true
        findViewById<ViewPager>(R.id.viewPager).adapter = object: FragmentPagerAdapter(supportFragmentManager){

            private val titles = mutableListOf("订单明细","提现记录")

            override fun getCount(): Int = titles.size

            override fun getPageTitle(position: Int) = titles[position]

            override fun getItem(position: Int): Fragment {
                return if (position == 0) orderFragment else {
                    // The history fragment receives its status before it is attached. The earnings
                    // fragment gets its status only through refreshData after the summary loads.
                    historyFragment.status = tabItemStatus2
                    historyFragment
                }
            }

            // After a recreate the fragment manager restores the pages without getItem, so the
            // fields take the fragments the pager shows.
            override fun instantiateItem(container: ViewGroup, position: Int): Any = super.instantiateItem(container, position).also {
                if (position == 0) orderFragment = it as OldMoneyMangerEarningsFragment else historyFragment = it as OldMoneyMangerHistoryFragment
            }

        }

        // The spinner stops in loadData's completion listener, not here.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            loadData._refreshData()
        }
        // Fade in the title bar while collapsing; once the tab bar reaches the top, switch its background
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val offset = Math.abs(verticalOffset)
            // max is the scroll distance before the tab bar reaches the top. With an app bar
            // 600 px tall and a tab bar 100 px tall, max is 500 and an offset of 250 gives a
            // title alpha of 0.5.
            val max = appBarLayout.height - findViewById<FrameLayout>(R.id.layout_tab).height
            // The tag works as a flag, so each background resource is set once per crossing rather
            // than on every offset event. With max 500, offsets 480, 500 and 520 set the white
            // background only at 500.
            if (offset >= max) {
                if (findViewById<FrameLayout>(R.id.layout_title).alpha != 1f) {
                    findViewById<FrameLayout>(R.id.layout_title).alpha = 1f
                }
                if (findViewById<FrameLayout>(R.id.layout_tab).tag == null) {
                    findViewById<FrameLayout>(R.id.layout_tab).tag = "a"
                    findViewById<FrameLayout>(R.id.layout_tab).setBackgroundResource(R.drawable.round_bottom_white_10_bg)
                }
            } else {
                // Offset is below max in this branch, so alpha stays between 0 and 1.
                findViewById<FrameLayout>(R.id.layout_title).alpha = offset * 1f / max
                if (findViewById<FrameLayout>(R.id.layout_tab).tag != null) {
                    findViewById<FrameLayout>(R.id.layout_tab).tag = null
                    findViewById<FrameLayout>(R.id.layout_tab).setBackgroundResource(R.drawable.ic_money_top_shaw)
                }
            }
        }

        tabAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_money_tab, mutableListOf()){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text =  item
                if (findViewById<ViewPager>(R.id.viewPager).currentItem == 0){
                    // For example, a tap on the second chip of page 0 stores "1" in
                    // tabItemStatus1.
                    val curStatus = when (position) {
                        0 -> {
                            "0"
                        }
                        1 -> {
                            "1"
                        }
                        2 -> {
                            "2"
                        }
                        else -> {
                            null
                        }
                    }
                    // A tap stores the chip's status and rebinds every chip through
                    // notifyDataSetChanged, so only the chip whose status matches stays selected.
                    // The earnings page then reloads.
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).isSelected = curStatus == tabItemStatus1

                    holder.rootView.setOnClickListener {
                        tabItemStatus1 = curStatus
                        notifyDataSetChanged()
                        orderFragment.refreshData(tabItemStatus1)
                    }
                }else {
                    // This mapping starts at "1", so tabItemStatus2's default "1" selects the
                    // first chip and the fourth chip gives "4".
                    val curStatus = when (position) {
                        0 -> {
                            "1"
                        }
                        1 -> {
                            "2"
                        }
                        2 -> {
                            "3"
                        }
                        3 -> {
                            "4"
                        }
                        else -> {
                            null
                        }
                    }
                    // Same comparison as on page 0, but against the history page's own stored
                    // status.
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).isSelected = tabItemStatus2 == curStatus

                    holder.rootView.setOnClickListener {
                        tabItemStatus2 = curStatus
                        notifyDataSetChanged()
                        // Only the history fragment reloads here; the summary amounts are not
                        // requested again.
                        historyFragment.refreshData(tabItemStatus2)
                    }
                }
            }
        }.apply { _setItemToUpdate(tab1) }

        // The strip starts with tab1, which matches the pager's initial page 0.
        findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter

        // The withdraw button is made visible in code after the click listener is attached.
        findViewById<_TextView>(R.id.tv_withdraw).visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when(v.id){
            com.bolaa.niujia.R.id.tv_order -> {
                // Returns early when the header is already selected, so the pager is not set to
                // the page it already shows.
                if (findViewById<_TextView>(R.id.tv_order).isSelected) return
                findViewById<_TextView>(R.id.tv_order).isSelected = true
                findViewById<_TextView>(R.id.tv_history).isSelected = false
                findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            }
            com.bolaa.niujia.R.id.tv_history -> {
                if (findViewById<_TextView>(R.id.tv_history).isSelected) return
                findViewById<_TextView>(R.id.tv_order).isSelected = false
                findViewById<_TextView>(R.id.tv_history).isSelected = true
                findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            }
            com.bolaa.niujia.R.id.tv_withdraw -> {
                // Submits with no parameters. The completion listener shows the returned message
                // and reloads the summary.
                withdrawData._refreshData()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 55 with RESULT_OK counts. It passes RESULT_OK on to this screen's
        // caller and reloads the summary.
        if (requestCode == 55 &&  resultCode == RESULT_OK){
            setResult(Activity.RESULT_OK)
            loadData._refreshData()
            // When page 1 is visible, loadData's completion already reloads the history page.
            // Otherwise it is reloaded here, so either way it ends up reloaded.
            if (findViewById<ViewPager>(R.id.viewPager).currentItem != 1) historyFragment.refreshData(tabItemStatus2)
        }
    }
}
