/*
 * Application subclass that does process-wide setup once per launch. onCreate stores the instance
 * in the companion, configures the core manager and the QiYu helper, and installs default
 * pull-to-refresh header and footer factories before calling MultiManager. The Tencent X5 web
 * engine starts only when the agreement flag is set. A statistics request goes out only when the
 * current user-and-version pair has not been reported yet.
 */
package com.syrazo.niujia

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.multidex.MultiDex

import com.syrazo.MultiManager
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.QiYu
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.smtt.sdk.QbSdk
import com.selsaza.core.ZsxApplicationManager
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class AppApplication : Application() {

    companion object {
        /**
         * Assigned first thing in onCreate; as a lateinit, reading it earlier, for example from
         * attachBaseContext, throws UninitializedPropertyAccessException.
         */
        lateinit var app: AppApplication
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        ZsxApplicationManager.builder(this)
            .setLogDebug(false)
            .setMonitorNet(true)
            .build()
        QiYu.applicationInit(this)

        // 创建顶部
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            layout.setPrimaryColorsId(R.color.bg_gray, R.color.font_gray)
            ClassicsHeader(context)
        }
        // 创建底部
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout -> ClassicsFooter(context).setDrawableSize(16F) }

        MultiManager.init(this)
        // Without agreement the X5 engine stays uninitialized; initAgreePrivate is public, so
        // other code can run the same setup later.
        if (Constant.isAgreePrivate) { // 已同意了服务条款
            initAgreePrivate()
        }
        initStatistics()
    }

    fun initAgreePrivate() {
        initTencentX5()
    }

    /**
     *  在线统计
     */
    private fun initStatistics() {
        // Sends only when logged in and the saved key differs. For example, user amy on version
        // 2.1 builds amy_2.1; if that is already stored, no request is made.
        if (UserInfoManager.isLogin() && Constant.statisticsVersionName != "${UserInfoManager.userName}_${BuildConfig.VERSION_NAME}") {
            val loadData = LoadData<Void>(Api.Statistics)
            loadData._setOnLoadingListener(object : SimpleRequestListener<Void>() {

                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    // The key is saved only in this callback, so if it does not fire, the next
                    // launch sends the request again.
                    Constant.statisticsVersionName = "${UserInfoManager.userName}_${BuildConfig.VERSION_NAME}"
                }
            })
            loadData._refreshData()
        }
    }

    private fun initTencentX5() {
        QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}
            override fun onViewInitFinished(isFinish: Boolean) {
                Log.d("app", " onViewInitFinished is $isFinish")
            }
        })

        // Extra engine options are applied through initTbsSettings after the X5 init call.
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time the
        // SDKs start.
        MultiDex.install(this)
    }
}
