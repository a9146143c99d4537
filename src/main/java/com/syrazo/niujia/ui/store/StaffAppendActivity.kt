/*
 * Form screen that adds a staff account. It checks the entered name, phone and two password
 * fields, then sends them to Api.StaffEdit. The LoadData is built in onCreate and fires only from
 * the confirm button. When the request completes, the screen shows the server message, returns
 * RESULT_OK and closes.
 */
package com.syrazo.niujia.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.Utils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class StaffAppendActivity : BaseActivity() {

    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_add)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<Void>(Api.StaffEdit, this).also {
            it._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@StaffAppendActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    // RESULT_OK tells the opening screen that the account was added, and the
                    // result is delivered once finish runs.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    private fun initView() {
        // The activity itself is the listener, so both buttons route to onClick below.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        Utils.checkSubmit(findViewById<TextView>(R.id.tv_confirm), findViewById<EditText>(R.id.edit_name),
                findViewById<EditText>(R.id.edit_phone), findViewById<EditText>(R.id.edit_pwd), findViewById<EditText>(R.id.edit_pwd2))
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.bolaa.niujia.R.id.tv_cancel -> finish()
            com.bolaa.niujia.R.id.tv_confirm -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                // Checks run in order and stop at the first failure, each returning after its
                // toast. An empty second password passes on to the match check and is reported as
                // a mismatch.
                if (name.isEmpty()) return showToast("请输入真实姓名")
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) return showToast("请输入手机号")
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pwd.isEmpty()) return showToast("请输入初始密码")
                val pwd2 = findViewById<EditText>(R.id.edit_pwd2).text.toString()
                if (pwd != pwd2) return showToast("输入的两次密码不一致")
                // pwd2 is only compared and never sent. The status is always sent as 1.
                loadData._refreshData("phone" to phone, "realName" to name, "pwd" to pwd, "status" to 1)
            }
        }
    }

}
