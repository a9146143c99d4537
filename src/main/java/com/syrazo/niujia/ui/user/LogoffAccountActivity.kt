/*
 * Asks the user to confirm closing their account: cancel simply closes the screen, while confirm
 * shows an alert, and only that alert's confirm action sends the logoff request. On completion the
 * server's message is shown and UserInfoManager.exit is called with this activity.
 */
package com.syrazo.niujia.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

/**
 * 注销账户 申请注销
 */
class LogoffAccountActivity : BaseActivity() {

    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The Void result type means only the message of the response is used.
        loadData = LoadData(Api.Logoff,this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                UserInfoManager.exit(this@LogoffAccountActivity)
            }
        })
    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View){
        when(v.id){
            R.id.tv_cancel->{
                finish()
            }
            R.id.tv_confirm->{
                // The request starts only from the dialog's confirm callback; dismissing the
                // dialog leaves the account untouched.
                DialogUtils.showAlertDialog2(this,"注销账户表示您主动放弃权益，请仔细阅读放弃权益内容，确认是否注销账户","确认注销") {
                    loadData._refreshData()
                }
            }
        }
    }

}
