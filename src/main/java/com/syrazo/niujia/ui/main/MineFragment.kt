/*
 * Shows the user's "mine" tab: it inflates a fixed layout, sends every menu entry to one click
 * handler that opens the matching screen, and shows badges with per-status order counts fetched
 * from the order-status-count API. Setup runs in onViewCreated in a fixed order: views and
 * listeners first, then the request, which fires at once and again each time the fragment is shown
 * after being hidden. changeInfo draws the store logo, the store name and the customer-service
 * unread badge. It is called directly during setup and again for each EventBus post with a
 * matching key, while the fragment is subscribed between onViewCreated and onDestroyView.
 */
package com.syrazo.niujia.ui.main

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.OrderStatusCountEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.QiYu
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.old.OldMoneyManagerActivity
import com.syrazo.niujia.ui.old.OldOrderListActivity
import com.syrazo.niujia.ui.order.AfterOrderListActivity
import com.syrazo.niujia.ui.order.OrderListActivity
import com.syrazo.niujia.ui.store.ClientManagerActivity
import com.syrazo.niujia.ui.store.SalesDetailActivity
import com.syrazo.niujia.ui.store.StaffManagerActivity
import com.syrazo.niujia.ui.store.StoreManagerActivity
import com.syrazo.niujia.ui.user.BankAccountActivity
import com.syrazo.niujia.ui.user.HelpActivity
import com.syrazo.niujia.ui.user.ProtocolActivity
import com.syrazo.niujia.ui.user.SettingActivity
import com.qiyukf.unicorn.api.Unicorn
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Views
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.glide.CircleCropBorder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_mine,container,false)
    }

    /**
     * Assigned only in initRequest during onViewCreated. onHiddenChanged reuses this same loader
     * to refetch, so it depends on view creation having run first.
     */
    private lateinit var loadData: LoadData<MutableList<OrderStatusCountEntity>>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view exists by now, so requireView succeeds in both helpers. Registering with
        // EventBus last means the direct changeInfo calls in initView paint the first state, and
        // later posts refresh it.
        initView()
        initRequest()
        EventBus.getDefault().register(this)
    }

    private fun initRequest() {
        // The loader is bound to this fragment and the OrderStatusCount api. Results arrive in the
        // listener attached below.
        loadData = LoadData(Api.OrderStatusCount, this)
        loadData._setOnLoadingListener(object: SimpleRequestListener<MutableList<OrderStatusCountEntity>>(){
            // All four badges are hidden first, so a status missing from this response does not
            // keep a count from an earlier load.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MutableList<OrderStatusCountEntity>>) {
                requireView().findViewById<TextView>(R.id.tv_unPayCount).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_unSendCount).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_unGetCount).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_completeCount).visibility = View.GONE
                // Null data leaves every badge hidden. A null status becomes "" and, like any
                // unknown code, matches no branch. If the same status appears twice, the later
                // entry's text wins.
                result.data?.let {
                    for(entity in it){
                        // Order status codes: 20 unpaid, 30 unsent, 40 unreceived, 100 completed
                        when(entity.status ?: ""){
                            "20" -> {
                                requireView().findViewById<TextView>(R.id.tv_unPayCount).visibility = View.VISIBLE
                                // Counts above 99 are capped: 7 shows "7", 99 shows "99", 150
                                // shows "99+".
                                requireView().findViewById<TextView>(R.id.tv_unPayCount).text = if(entity.orderCount > 99) "99+" else entity.orderCount.toString()
                            }
                            "30" -> {
                                requireView().findViewById<TextView>(R.id.tv_unSendCount).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_unSendCount).text = if(entity.orderCount > 99) "99+" else entity.orderCount.toString()
                            }
                            "40" -> {
                                requireView().findViewById<TextView>(R.id.tv_unGetCount).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_unGetCount).text = if(entity.orderCount > 99) "99+" else entity.orderCount.toString()
                            }
                            "100" -> {
                                requireView().findViewById<TextView>(R.id.tv_completeCount).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.tv_completeCount).text = if(entity.orderCount > 99) "99+" else entity.orderCount.toString()
                            }
                        }
                    }
                }
            }
        })
        // The first fetch runs immediately, before the fragment is ever hidden and shown again.
        loadData._refreshData()
    }

    private fun initView() {
        // Every entry uses this fragment as its listener, so all taps go to onClick, which routes
        // them by view id.
        requireView().findViewById<TextView>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_service).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_sales).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_staff).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_vip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_oldOrderCenter).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_oldMoneyManager).setOnClickListener(this)
        // Only a store main account sees the staff entry and gets a click listener on the store
        // header layout. For other accounts layout_store has no listener, so tapping it does
        // nothing.
        if(UserInfoManager.isStoreMainAccount()) {
            requireView().findViewById<TextView>(R.id.tv_staff).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_store).setOnClickListener(this)
        }
        else
            requireView().findViewById<TextView>(R.id.tv_staff).visibility = View.GONE
        // The old-system section appears only when the current store's flag is true. A null store
        // counts as false. Inside that section, the money manager entry also requires a main
        // account.
        if(UserInfoManager.store?.isOldSystem == true) {
            requireView().findViewById<LinearLayout>(R.id.layout_old).visibility = View.VISIBLE
            if(UserInfoManager.isStoreMainAccount())
                requireView().findViewById<TextView>(R.id.tv_oldMoneyManager).visibility = View.VISIBLE
            else
                requireView().findViewById<TextView>(R.id.tv_oldMoneyManager).visibility = View.GONE
        }else
            requireView().findViewById<LinearLayout>(R.id.layout_old).visibility = View.GONE
        // The null-safe let runs only if the layout has tv_phone. The user name is passed through
        // _Strings.hideMiddleText with arguments 3 and 4 before display.
        requireView().findViewById<TextView>(R.id.tv_phone)?.let {
            it.text = _Strings.hideMiddleText(UserInfoManager.userName,3,4)
        }
        // These direct calls draw the store header and the unread badge once at setup, without
        // waiting for an event.
        changeInfo(Constant.NOTIFY_CHANGE_INFO)
        changeInfo(Constant.NOTIFY_CHANGE_KEFU_MESSAGE)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_setting -> Intents.internalStartActivity(this, SettingActivity::class.java, arrayOf())
            R.id.tv_after -> Intents.internalStartActivity(this, AfterOrderListActivity::class.java, arrayOf())
            // The order entries open the same list screen with one int extra under a shared key:
            // unpaid 1, unsent 2, unreceived 3, complete 4 and more 0.
            R.id.tv_unPay -> Intents.internalStartActivity(this, OrderListActivity::class.java, arrayOf("ASDFASDFASF" to 1))
            R.id.tv_unSend -> Intents.internalStartActivity(this, OrderListActivity::class.java, arrayOf("ASDFASDFASF" to 2))
            R.id.tv_unGet -> Intents.internalStartActivity(this, OrderListActivity::class.java, arrayOf("ASDFASDFASF" to 3))
            R.id.tv_complete -> Intents.internalStartActivity(this, OrderListActivity::class.java, arrayOf("ASDFASDFASF" to 4))
            R.id.tv_more -> Intents.internalStartActivity(this, OrderListActivity::class.java, arrayOf("ASDFASDFASF" to 0))
            R.id.layout_store -> Intents.internalStartActivity(this, StoreManagerActivity::class.java, arrayOf())
            R.id.tv_sales -> Intents.internalStartActivity(this, SalesDetailActivity::class.java, arrayOf())
            R.id.tv_staff -> Intents.internalStartActivity(this, StaffManagerActivity::class.java, arrayOf())
            R.id.tv_vip -> Intents.internalStartActivity(this, ClientManagerActivity::class.java, arrayOf())
            R.id.tv_account -> Intents.internalStartActivity(this, BankAccountActivity::class.java, arrayOf())
            R.id.tv_help -> Intents.internalStartActivity(this, HelpActivity::class.java, arrayOf())
            R.id.tv_protocol -> Intents.internalStartActivity(this, ProtocolActivity::class.java, arrayOf())
            R.id.tv_service ->{
                // Customer service goes through the QiYu helper with a fixed source label, not
                // through Intents like the other entries.
                QiYu.openServiceActivity(requireActivity(), "我的页面")
            }
            R.id.tv_oldOrderCenter -> Intents.internalStartActivity(this, OldOrderListActivity::class.java, arrayOf())
            R.id.tv_oldMoneyManager -> Intents.internalStartActivity(this, OldMoneyManagerActivity::class.java, arrayOf())
        }
    }

    /**
     * Becoming visible again refetches the order counts. Hiding the fragment triggers nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            loadData._refreshData()
        }
    }

    // Event keys: store info changed / customer-service unread count changed
    @Subscribe
    fun changeInfo(key:String){
        // Keys other than these two fall through with no effect.
        when(key){
            Constant.NOTIFY_CHANGE_INFO -> {
                // A null store skips both the logo and the name, leaving whatever they showed
                // before.
                UserInfoManager.store?.let { store ->
                    requireView().findViewById<ImageView>(R.id.iv_header)?.let {
                        // The logo is cropped to a circle with a 1.5dp border. The same default
                        // drawable serves as placeholder, error and fallback, so a null logo URL
                        // or a failed load both show the default header.
                        Glide.with(it).load(store.shopLogo?.refererUrl()).apply(
                            RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(1.5f), Color.parseColor("#5A3B9E")))
                                .error(R.drawable.ic_store_header)
                                .placeholder(R.drawable.ic_store_header)
                                .fallback(R.drawable.ic_store_header)
                        ).into(it)
                    }
                    requireView().findViewById<TextView>(R.id.tv_name)?.let {
                        it.text = store.shopName
                    }
                }
            }
            Constant.NOTIFY_CHANGE_KEFU_MESSAGE -> {
                // The count comes from Unicorn and is shown exactly, with no 99+ cap. Zero hides
                // the badge.
                if(Unicorn.getUnreadCount() > 0) {
                    requireView().findViewById<TextView>(R.id.tv_unReadCount).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_unReadCount).text = Unicorn.getUnreadCount().toString()
                }else
                    requireView().findViewById<TextView>(R.id.tv_unReadCount).visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering matches the registration in onViewCreated, so no changeInfo call reaches
        // this fragment after its view is gone, when requireView would throw.
        EventBus.getDefault().unregister(this)
    }

}
