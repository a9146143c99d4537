/*
 * Shows a store's earnings summary above a two-page pager: order earnings on page 0 and withdrawal
 * history on page 1, each filtered by a status chip row. On create, one request fetches the
 * protocol-agreement flag and another fetches the summary amounts. When the summary arrives, the
 * fragment on the current page reloads with that page's status filter. Each page keeps its own
 * status in tabItemStatus1 or tabItemStatus2, and the chip adapter swaps between tab1 and tab2 as
 * pages change. A successful return from WithdrawActivity reloads the summary and the history.
 */
package com.syrazo.niujia.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.EarningsInfoEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.widget.dialog.ProtocolDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_manager_money.*

class MoneyManagerActivity : BaseActivity() {

    // Stays false until the CheckAgreeProtocol response arrives, so a withdraw tap before then
    // opens the protocol dialog.
    private var isAgree = false
    private lateinit var checkData: LoadData<Boolean>
    private lateinit var loadData: LoadData<EarningsInfoEntity>
    private var protocolDialog: ProtocolDialog? = null
    private lateinit var tabAdapter: _BaseRecyclerAdapter<String>

    // Null stands for the first chip, which shows all statuses; a chip tap sets the code string
    // for its position.
    var tabItemStatus1: String? = null  //待入账,已入账,已提现
    var tabItemStatus2: String? = null  //待审核，审核拒绝、打款中、已打款

    var orderFragment: MoneyMangerEarningsFragment = MoneyMangerEarningsFragment()
    var historyFragment: MoneyMangerHistoryFragment = MoneyMangerHistoryFragment()

    // Positions in both lists matter: bindViewHolder maps a chip's position, not its text, to a
    // status code.
    private val tab1: MutableList<String> = mutableListOf("全部", "待入账", "已入账", "已提现")
    private val tab2: MutableList<String> = mutableListOf("全部", "待审核", "审核拒绝", "打款中", "打款成功", "打款失败", "已作废")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_manager_money)
        // The home tile's index (0 全部, 1 待入账, 2 可提现) picks the order tab at that position.
        tabItemStatus1 = when (intent?.getIntExtra("ASDFASDFASF", 0)) { 1 -> "0"; 2 -> "1"; else -> null }
        initView()
        initRequest()
    }

    private fun initRequest() {
        checkData = LoadData<Boolean>(Api.CheckAgreeProtocol, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<Boolean>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Boolean>) {
                    // This is the only use of checkData: it sets the flag that onClick reads.
                    isAgree = result.data
                }
            })
            it._refreshData("id" to "18")
        }

        loadData = LoadData<EarningsInfoEntity>(Api.EarningsInfo, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<EarningsInfoEntity>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<EarningsInfoEntity>) {
                    // Ends the pull-to-refresh animation with no delay; the first load also runs
                    // this harmlessly.
                    smartRefreshLayout.finishRefresh(0)
                    initData(result.data)
                    // Only the visible page reloads here, with its own saved status;
                    // onActivityResult covers the history page when it is not shown.
                    if (viewPager.currentItem == 0) {
                        orderFragment.refreshData(tabItemStatus1)
                    } else {
                        historyFragment.refreshData(tabItemStatus2)
                    }
                }
            })
            it._refreshData()
        }
    }


    fun initData(data: EarningsInfoEntity?) {
        // A null result leaves the amounts from the previous load on screen.
        if (data != null) {
            tv_amount.setText(data.canApplyAmount)
            tv_un.setText(data.unIncomeAmount)
            tv_ing.setText(data.applyingAmount)
            tv_ed.setText(data.remitAmount)
        }
    }


    private fun initView() {

        tv_withdraw.setOnClickListener(this)
        tv_order.setOnClickListener(this)
        tv_history.setOnClickListener(this)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the two header buttons in step when the user swipes, and swaps the chip
            // labels. The other page's status is kept, so its chip is highlighted again on return.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    tv_order.isSelected = true
                    tv_history.isSelected = false
                    tabAdapter._setItemToUpdate(tab1)
                } else {
                    tv_order.isSelected = false
                    tv_history.isSelected = true
                    tabAdapter._setItemToUpdate(tab2)
                }
            }
        })

        // Matches the pager's starting page 0; without it, the first tap on tv_order would not
        // return early in onClick.
        tv_order.isSelected = true
        // getItem always returns the same two fragment instances held in fields, and
        // instantiateItem puts the pages restored after a recreate into those fields, so
        // refreshData calls elsewhere reach the fragments the pager shows.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            private var titles: MutableList<String> = mutableListOf("订单明细", "提现记录")

            override fun getCount() = titles.size
            override fun getPageTitle(position: Int): CharSequence? = titles[position]
            override fun getItem(position: Int): Fragment {
                return if (position == 0) {
                    orderFragment
                } else {
                    historyFragment
                }
            }
            override fun instantiateItem(container: ViewGroup, position: Int): Any = super.instantiateItem(container, position).also {
                if (position == 0) orderFragment = it as MoneyMangerEarningsFragment else historyFragment = it as MoneyMangerHistoryFragment
            }
        }


        smartRefreshLayout.setOnRefreshListener { loadData._refreshData() }
        appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            val offset = Math.abs(verticalOffset)
            // max is the distance at which only the tab strip is left showing. For example, with
            // an app bar height of 400 and a tab height of 100, the bar counts as collapsed from
            // offset 300.
            val max = appBarLayout.height - layout_tab.height
            if (offset >= max) {
                if (layout_title.alpha != 1f) {
                    layout_title.alpha = 1f
                }
                // The tag works as a flag, so the background is set once per state change and not
                // on every offset callback.
                if (layout_tab.tag == null) {
                    layout_tab.tag = "a"
                    layout_tab.setBackgroundResource(R.drawable.round_bottom_white_10_bg)
                }
            } else {
                // Title fades in linearly with scroll; for example, with max = 300 and offset = 150 the
                // alpha is 0.5.
                layout_title.alpha = 1f * offset / max
                if (layout_tab.tag != null) {
                    layout_tab.tag = null
                    layout_tab.setBackgroundResource(R.drawable.ic_money_top_shaw)
                }
            }
        }

        tabAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_money_tab, mutableListOf()) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {

                holder.getView<TextView>(R.id.tv_name).text = item

                // The pager's current page decides which mapping and which status field a chip
                // uses, so chips must be rebound after the list swaps.
                if (viewPager.currentItem == 0) {
                    val curStatus: String? = when (position) {
                        1 -> "0"
                        2 -> "1"
                        3 -> "2"
                        else -> null
                    }
                    // The chip at position 0 maps to null, so it is the one highlighted while
                    // tabItemStatus1 is null.
                    holder.getView<TextView>(R.id.tv_name).isSelected = curStatus == tabItemStatus1
                    holder.rootView.setOnClickListener {
                        tabItemStatus1 = curStatus
                        // Rebinding all chips moves the highlight from the old chip to the tapped
                        // one.
                        notifyDataSetChanged()
                        orderFragment.refreshData(tabItemStatus1)
                    }

                } else {
                    // The codes do not follow chip order. For example, tapping the chip at
                    // position 2 sends "2", and the one at position 3 sends "1".
                    val curStatus: String? = when (position) {
                        1 -> "0"
                        2 -> "2"
                        3 -> "1"
                        4 -> "4"
                        5 -> "5"
                        6 -> "6"
                        else -> null
                    }
                    holder.getView<TextView>(R.id.tv_name).isSelected = tabItemStatus2 == curStatus
                    holder.rootView.setOnClickListener {
                        tabItemStatus2 = curStatus
                        notifyDataSetChanged()
                        historyFragment.refreshData(tabItemStatus2)
                    }
                }
            }
        }
        // Starts with the order labels because the pager opens on page 0.
        tabAdapter._setItemToUpdate(tab1)
        recyclerViewTab.adapter = tabAdapter


        // The withdraw button is made visible only for a store whose shopType is "1"; otherwise it
        // keeps its state from the layout.
        UserInfoManager.store?.let {
            if (it.shopType == "1") {
                tv_withdraw.visibility = View.VISIBLE
            }
        }


    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_withdraw -> {
                if (!isAgree) {
                    // The dialog is built once and reused on later taps. Accepting sets isAgree
                    // only in memory and opens WithdrawActivity with request code 55.
                    if (protocolDialog == null) {
                        protocolDialog = ProtocolDialog(this)
                        protocolDialog!!._setOnCallBackListener { _, _ ->
                            isAgree = true
                            Intents.internalStartActivityForResult(this, WithdrawActivity::class.java, 55)
                        }
                    }
                    protocolDialog!!.show()
                } else {
                    Intents.internalStartActivityForResult(this, WithdrawActivity::class.java, 55)
                }
            }
            R.id.tv_order -> {
                // Tapping the button that is already selected does nothing, which avoids a
                // redundant page change.
                if (tv_order.isSelected) return
                tv_order.isSelected = true
                tv_history.isSelected = false
                viewPager.currentItem = 0
            }
            R.id.tv_history -> {
                if (tv_history.isSelected) return
                tv_order.isSelected = false
                tv_history.isSelected = true
                viewPager.currentItem = 1
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the success back to this activity's own caller, then reloads the summary. Through
        // __onComplete, that reload also refreshes the current page's fragment.
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            setResult(Activity.RESULT_OK)
            loadData._refreshData()
            // If history is the current page, the summary reload above already refreshes it;
            // otherwise it is refreshed here so it is current when shown.
            if (viewPager.currentItem != 1) {
                historyFragment.refreshData(tabItemStatus2)
            }
        }
    }


}
