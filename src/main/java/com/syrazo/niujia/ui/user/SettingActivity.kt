/*
 * Offers logout and an update check as two LoadData requests, created once in initRequest and
 * fired from clicks. Logout first asks for confirmation in a dialog and, once the server call
 * completes, hands the clean-up to UserInfoManager.exit. The version check either shows a toast
 * saying the app is current or opens an update dialog with the returned data. The displayed
 * version is a fixed string set in initView.
 */
package com.syrazo.niujia.ui.user

import android.os.Bundle
import android.view.View
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.VersionEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    private lateinit var exitData: LoadData<Void>
    private lateinit var versionData: LoadData<VersionEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_setting)
        initView()
        initRequest()
    }

    private fun initRequest() {
        exitData = LoadData(Api.Logout, this)
        exitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
               UserInfoManager.exit(this@SettingActivity)
            }
        })
        versionData = LoadData(Api.CheckVersion, this)
        versionData._setOnLoadingListener(object : SimpleProgressRequestListener<VersionEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<VersionEntity>) {
                // The update dialog opens only when the server sets isNeedUpdate. Otherwise the
                // early return stops after the toast.
                if (!result.data.isNeedUpdate) {
                    showToast("已是最新版本")
                    return
                }
                DialogUtils.showAppUpdate(this@SettingActivity,result.data)
            }
        })
    }

    private fun initView() {
        tv_logout.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_version.text = "当前版本V3.1.14"
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.bolaa.niujia.R.id.tv_logout -> {
                // The logout request is sent only from the callback passed to the confirmation
                // dialog, not directly on click.
                DialogUtils.showAlertDialog2(this@SettingActivity,"确认退出登录吗?"){
                    exitData._refreshData()
                }
            }
            com.bolaa.niujia.R.id.tv_check -> versionData._refreshData()
        }

    }
}
