/*
 * Hosts the three bottom tabs and swaps their fragments inside layout_content, keeping the tab
 * views' selected state in step with the fragment shown. On creation it shows the first tab, sets
 * up the customer-service SDK and fires two independent loads. The store info is saved to
 * UserInfoManager and announced over EventBus. The system config supplies the service phone number
 * and the gray-theme switch. The SDK's main-screen hook is closed again in onDestroy.
 */
package com.syrazo.niujia.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.StoreInfoEntity
import com.syrazo.niujia.entity.SystemConfigEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.QiYu
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import org.greenrobot.eventbus.EventBus

/**
 * 主页：首页 / 商品 / 我的 三个标签，切换时显示/隐藏对应 Fragment；进入时加载门店信息和系统配置
 */
class MainActivity : BaseActivity() {

    /**
     * Built once per activity; position i here must match the tab id at position i in tabs, since
     * selectTab uses one index for both.
     */
    private val fragments = arrayOf<Fragment>(HomeFragment(), GoodsFragment(), MineFragment())
    private val tabs = intArrayOf(R.id.tv_home, R.id.tv_goods, R.id.tv_mine)
    /**
     * Null until the first selectTab, so the first add has no previous fragment to pass.
     */
    private var current: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initFullScreen()
        for (id in tabs) findViewById<TextView>(id).setOnClickListener(this)
        // Shows the first tab before any network load starts, so the screen has content while the
        // requests run.
        selectTab(0)
        QiYu.mainActivityInit(this)
        initRequest()
    }

    private fun initRequest() {
        // Store info and system config are separate requests; neither waits for the other, and
        // either may finish first.
        val storeData = LoadData<StoreInfoEntity>(Api.StoreInfo, this)
        storeData._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                UserInfoManager.store = result.data
                // Posted only after the store is saved, so any subscriber that reads
                // UserInfoManager.store on this event finds the new value.
                EventBus.getDefault().post(Constant.NOTIFY_CHANGE_INFO)
            }
        })
        storeData._refreshData()
        val configData = LoadData<SystemConfigEntity>(Api.SystemConfig, this)
        configData._setOnLoadingListener(object : SimpleRequestListener<SystemConfigEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SystemConfigEntity>) {
                UserInfoManager.serviceTel = result.data.serviceTelShop
                // Compared with true so a missing or null flag turns the gray theme off rather
                // than failing.
                UserInfoManager.isGrayTheme = result.data.isShowGrayTheme == true
            }
        })
        configData._refreshData()
    }

    private fun selectTab(index: Int) {
        for (i in tabs.indices) findViewById<TextView>(tabs[i]).isSelected = i == index
        // Passes the fragment shown so far together with the new one and a tag of main0, main1 or
        // main2, so a tab can be found again by its index.
        _Activitys._addFragment(this, R.id.layout_content, current, fragments[index], "main$index", false, null)
        current = fragments[index]
    }

    override fun onClick(v: View) {
        // indexOf gives -1 for any view that is not one of the three tabs, and such clicks go to
        // the base handler.
        val index = tabs.indexOf(v.id)
        if (index >= 0) selectTab(index) else super.onClick(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        QiYu.closeMainActivity()
    }
}
