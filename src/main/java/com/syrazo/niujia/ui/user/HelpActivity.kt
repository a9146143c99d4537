/*
 * Help screen that shows the customer-service phone number and links to account deletion. The
 * number comes first from the value cached in UserInfoManager, and a system-config request then
 * overwrites both the label and the cache. Tapping the number dials it; tapping the destroy entry
 * opens the log-off screen.
 */
package com.syrazo.niujia.ui.user

import android.os.Bundle
import android.view.View

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.SystemConfigEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Intents
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // initView runs first so the cached number is visible before the request returns and
        // replaces it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        val data = LoadData<SystemConfigEntity>(Api.SystemConfig, this)
        data._setOnLoadingListener(object : SimpleRequestListener<SystemConfigEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SystemConfigEntity>) {
                tv_phone.text = result.data.serviceTelShop
                // Saving the shop number into the shared cache lets later visits show it before
                // their own request finishes.
                UserInfoManager.serviceTel = result.data.serviceTelShop
            }
        })
        data._refreshData()
    }

    private fun initView() {
        tv_phone.setOnClickListener(this)
        tv_phone.text = UserInfoManager.serviceTel
        tv_destroy.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Dials whatever the label currently holds, which is either the cached number or the
            // refreshed one.
            R.id.tv_phone -> _Intents.dialPhone(this, tv_phone.text.toString())
            R.id.tv_destroy -> Intents.internalStartActivity(this, LogoffAccountActivity::class.java, arrayOf())
        }
    }
}
