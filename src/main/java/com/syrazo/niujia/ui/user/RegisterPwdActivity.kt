/*
 * Collects a phone number and an SMS code, asks the server to send the code, then checks it, and
 * on success hands the phone, the code and the returned data on to RegisterActivity. Clicks
 * validate the input and fire one of two LoadData requests, and their completion listeners drive
 * the UI. The send-code reply starts a 60-second CountDownTimer that keeps the get-code button
 * disabled and relabelled. The phone field's watcher reads that label to tell whether a countdown
 * is running. The screen closes itself when the next screen returns RESULT_OK.
 */
package com.syrazo.niujia.ui.user

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.RegisterInfoEntity
import com.syrazo.niujia.entity.TestEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.Utils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.internalStartActivityForResult
import kotlinx.android.synthetic.main.activity_register_pwd.*

class RegisterPwdActivity : BaseActivity() {
    private lateinit var codeData: LoadData<TestEntity>
    private lateinit var checkData: LoadData<RegisterInfoEntity>
    // Created in initView, before any request can complete, and cancelled in onDestroy.
    lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        // A successful send disables the button and starts the countdown. The watcher keeps the
        // button disabled because the label no longer matches the idle text.
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                showToast(result.message)
                tv_getCode.isEnabled = false
                timer.start()
            }
        })
        checkData = LoadData(Api.CheckAuthCode, this)
        checkData._setOnLoadingListener(object :
                SimpleProgressRequestListener<RegisterInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                // Request code 4242 is not checked in onActivityResult, so any RESULT_OK closes
                // this screen.
                internalStartActivityForResult(this@RegisterPwdActivity, RegisterActivity::class.java, 4242,
                        "SFSAFAFS" to result.data,
                        "userName" to edit_phone.text.toString(),
                        "smsCode" to edit_code.text.toString());
            }
        })
    }

    private fun initView() {
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // Ticks every second for 60 seconds. onTick shows whole seconds left through integer
        // division, so 42500 ms remaining shows 42s.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                // Re-enables the button without rechecking the phone length. The watcher only
                // applies its rule again on the next edit.
                tv_getCode.isEnabled = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_getCode.text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }
        Utils.checkSubmit(tv_confirm, edit_phone, edit_code)
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only allow requesting a code for an 11-digit number while no countdown is running
                if (s != null && s.length == 11) {
                    // The label equals the idle text only when no countdown is running. For
                    // example, typing the 11th digit with 30s left keeps the button disabled.
                    tv_getCode.isEnabled = tv_getCode.text.toString() == "获取验证码"
                } else {
                    tv_getCode.isEnabled = false
                }
            }

        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.bolaa.niujia.R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // Only emptiness is checked here, unlike the confirm branch, which also checks the
                // number's format.
                codeData._refreshData("phone" to phone, "scene" to "APP_REGISTER")
            }
            com.bolaa.niujia.R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("手机号有误，请重新输入")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                checkData._refreshData("userName" to phone, "scene" to "APP_REGISTER", "smsCode" to code)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
