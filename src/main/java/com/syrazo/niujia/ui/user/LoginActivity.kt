/*
 * Runs the login screen: initView wires the buttons, the agreement text and saved credentials,
 * then initRequest builds the login request and, when a flag allows, a version check. Tapping
 * login checks the agreement toggle and both fields before sending userName and password through
 * loginData. When the request completes, the entered account, the password and the returned user
 * are saved in UserInfoManager, and the next screen is picked from the account type and the
 * returned status. Registration is gated by the same agreement toggle.
 */
package com.syrazo.niujia.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.syrazo.MultiManager
import com.syrazo.niujia.Constant
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.LoginEntity
import com.syrazo.niujia.entity.VersionEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.Utils
import com.syrazo.niujia.ui.common.ReadWebActivity
import com.syrazo.niujia.ui.common.WebActivity
import com.syrazo.niujia.ui.main.MainActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.core.widget._CleanableAutoCompleteEditText
import com.selsaza.core.widget._CleanableEditText
import com.selsaza.core.widget.view._ImageView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.startActivityForResult

/**
 * 登录页
 */
class LoginActivity : BaseActivity() {

    /**
     * Assigned in initRequest, which onCreate runs after initView; onClick relies on it being set
     * before any login tap is handled.
     */
    private lateinit var loginData : LoadData<LoginEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initFullScreen()
        initView()
        initRequest()
    }

    private fun initRequest() {
        // 登录接口
        loginData = LoadData(Api.Login,this)
        loginData._setOnLoadingListener(object :SimpleProgressRequestListener<LoginEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                // Reads the fields again when the response arrives, so the saved values are what
                // the fields hold then, not necessarily the pair that was sent.
                UserInfoManager.userName = findViewById<_CleanableAutoCompleteEditText>(R.id.edit_account).text.toString()
                UserInfoManager.password = findViewById<_CleanableEditText>(R.id.edit_pwd).text.toString()
                UserInfoManager.user =  result.data
                // Store main accounts are routed by status; any other account goes straight to the
                // home screen and this screen closes.
                if (UserInfoManager.isStoreMainAccount()){
                    // A null status becomes an empty string and so falls into the else branch,
                    // like any value other than "1" or "0".
                    when (result.data.status ?: ""){
                        "1"->{
                            internalStartActivity<MainActivity>()
                            finish()
                        }
                        "0"->showToast("账户已禁用，请联系管理员")
                        else->{
                            // Unlike the home branches, this one does not finish, so going back
                            // from registration returns here.
                            internalStartActivity<RegisterActivity>()
                        }
                    }
                }else{//子账号直接进入首页
                    internalStartActivity<MainActivity>()
                    finish()
                }
            }
        })
        // 版本更新
        if (!Constant.hasCheckVersion){
            // Runs only while Constant.hasCheckVersion is false; the returned data is handed to
            // DialogUtils.showAppUpdate, which decides what to show.
            val data = LoadData<VersionEntity>(Api.CheckVersion,this)
            data._setOnLoadingListener(object :SimpleRequestListener<VersionEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                    DialogUtils.showAppUpdate(this@LoginActivity, result.data)
                }
            })
            data._refreshData()
        }
    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_findPwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_activation).setOnClickListener(this)
        // 协议
        findViewById<TextView>(R.id.tv_protocol).setText(
            _Span.newSpan("勾选此处即表示您同意")
                .append("《纽家优选平台服务协议》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(findViewById<TextView>(R.id.tv_protocol)){
                    // Each linked span opens a page by id; the first two use ReadWebActivity,
                    // while the third uses WebActivity with id 9.
                    internalStartActivity<ReadWebActivity>("ASDA" to "article", "android.intent.extra.TITLE" to "纽家优选平台服务协议", "EXTRA-ID" to "1")
                }
                .append("和").append("《纽家优选个人信息保护政策》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(findViewById<TextView>(R.id.tv_protocol)){
                    internalStartActivity<ReadWebActivity>("ASDA" to "article", "android.intent.extra.TITLE" to "纽家优选个人信息保护政策", "EXTRA-ID" to "2")
                }
                .append("《客户信息保护承诺书》").setTextColor(resources.getColor(R.color.font_themeBlack)).setOnClickListener(findViewById<TextView>(R.id.tv_protocol)){
                    internalStartActivity<WebActivity>("ASDA" to "article", "android.intent.extra.TITLE" to "客户信息保护承诺书", "EXTRA-ID" to "9")
                }
                .build())
        // 登录提交验证
        Utils.checkSubmit(findViewById<TextView>(R.id.tv_login),findViewById<_CleanableAutoCompleteEditText>(R.id.edit_account),findViewById<_CleanableEditText>(R.id.edit_pwd))
        // 设置记住的账号
        MultiManager.initLoginAccountAndPwd(this,findViewById<_CleanableAutoCompleteEditText>(R.id.edit_account),findViewById<_CleanableEditText>(R.id.edit_pwd))
        // Overwrites whatever the fields hold after MultiManager's setup with the account and
        // password kept in UserInfoManager, such as those saved by the last successful login.
        findViewById<_CleanableAutoCompleteEditText>(R.id.edit_account).setText(UserInfoManager.userName)
        findViewById<_CleanableEditText>(R.id.edit_pwd).setText(UserInfoManager.password)
        // 密码查看显示
        Utils.checkEditCleanEye(findViewById<EditText>(R.id.edit_pwd),null,findViewById<_ImageView>(R.id.iv_show))
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_login->{
                // The agreement toggle is the selected state of iv_check, flipped on each tap
                // further down; login is refused until it is set.
                if (!findViewById<_ImageView>(R.id.iv_check).isSelected){
                    showToast("需同意相关协议")
                    return
                }
                val userName = findViewById<_CleanableAutoCompleteEditText>(R.id.edit_account).text.toString()
                // isBlank rejects empty or whitespace-only input, but a non-blank value is sent
                // untrimmed, so " a " goes out with its spaces.
                if (userName.isBlank()){
                    showToast("请输入账号或手机号")
                    return
                }
                val password = findViewById<_CleanableEditText>(R.id.edit_pwd).text.toString()
                if (password.isBlank()){
                    showToast("请输入密码")
                    return
                }
                // Sends the two values as named parameters; the response is handled by the
                // listener set up in initRequest.
                loginData._refreshData(Pair("userName",userName), Pair("password", password))
            }
            R.id.tv_register->{
                if (!findViewById<_ImageView>(R.id.iv_check).isSelected){
                    showToast("需同意相关协议")
                    return
                }
                // Opens password registration with request code 33, behind the same agreement
                // check as login.
                startActivityForResult<RegisterPwdActivity>(33)
            }
            R.id.iv_check->{
                findViewById<_ImageView>(R.id.iv_check).setSelected(!findViewById<_ImageView>(R.id.iv_check).isSelected)
            }
            R.id.tv_findPwd->{
                internalStartActivity<FindPwdActivity>()
            }
            R.id.tv_activation->{
                internalStartActivity<ActivationActivity>()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
