/*
 * Password-reset screen where the user asks for an SMS code for a phone number and then submits
 * that code with a new password typed twice. Two requests are built in initRequest: one sends the
 * code, the other performs the reset. After the send succeeds, the get-code button is disabled and
 * a 60-second countdown relabels it each second; a phone-field watcher then keeps it disabled
 * until the label returns to its idle text. The timer is lateinit and used by the send callback,
 * so onCreate builds it in initView before initRequest wires the requests.
 */
package com.syrazo.niujia.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.TestEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.Utils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : BaseActivity(), View.OnClickListener {
    // Reset request; its success sets RESULT_OK and closes the screen.
    private lateinit var loadData: LoadData<Void>
    // Send-code request; its success starts the resend countdown.
    private lateinit var codeData: LoadData<TestEntity>
    lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                showToast(result.message)
                // Disabling before starting the timer keeps the button off for the whole
                // countdown; onFinish is what turns it back on.
                tv_getCode.isEnabled = false
                timer.start()
            }
        })

        loadData = LoadData(Api.ResetPwd, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // Runs for 60000 ms in 1000 ms ticks; with 59400 ms left, integer division shows 59.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_getCode.isEnabled = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_getCode.text = "${millisUntilFinished / 1000}s后重新获取"
            }

        }

        Utils.checkSubmit(tv_confirm, edit_phone, edit_code, edit_pwd, edit_pwd2)
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 11) {
                    // Exactly 11 characters enables the button, but only while the label holds the
                    // idle text, so typing during a countdown cannot enable it early.
                    tv_getCode.isEnabled = tv_getCode.text.toString() == "获取验证码"
                } else {
                    tv_getCode.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        Utils.checkEditCleanEye(edit_pwd, iv_clean, iv_show)
        Utils.checkEditCleanEye(edit_pwd2, iv_clean2, iv_show2)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // The scene value tells the send-code API that the code is for a password reset.
                codeData._refreshData("phone" to phone, "scene" to "APP_RESET_PWD")
            }
            R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                val newPwd = edit_pwd.text.toString()
                val confirmPwd = edit_pwd2.text.toString()
                if (newPwd.isEmpty()) {
                    showToast("请输入密码")
                    return
                }
                // Because newPwd is already known to be non-empty, this equality check also
                // rejects an empty confirmation.
                if (newPwd != confirmPwd) {
                    showToast("输入的两次密码不一致")
                    return
                }
                loadData._refreshData("userName" to phone, "smsCode" to code, "password" to newPwd, "confirmPassword" to confirmPwd)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks no longer update this screen's views after destroy.
        timer.cancel()
    }
}
