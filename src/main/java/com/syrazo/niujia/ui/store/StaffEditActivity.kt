/*
 * Loads one staff record by the id passed in the launching intent, fills the name and phone fields
 * and the open/close status toggle from it, and sends the edited values back to the server.
 * onCreate runs initView before initRequest, so the toggle click listeners are in place when
 * initData simulates clicks on them. The fetched record is kept in lastData so the save call can
 * resend its pwdPlain value. A completed save shows the server's message, returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.syrazo.niujia.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.StaffInfoEntity
import com.syrazo.niujia.entity.TestEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.LoadingHelper
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.Utils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView

/**
 * 员工管理-编辑员工
 */
class StaffEditActivity : BaseActivity() {

    private lateinit var id: String
    private var lastData: StaffInfoEntity? = null
    private lateinit var loadData: LoadData<StaffInfoEntity>
    private lateinit var saveData: LoadData<TestEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_edit)
        // The !! throws a NullPointerException if the activity is started without the "EXTRA-ID"
        // extra, so every caller must supply it.
        this.id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        saveData = LoadData(Api.StaffEdit, this)
        // The save listener is registered before any request is sent; on completion it shows the
        // server message, sets RESULT_OK and finishes, so the caller sees RESULT_OK only after the
        // server answers.
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                showToast(result.getMessage())
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        loadData = LoadData(Api.StaffInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<StaffInfoEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StaffInfoEntity>) {
                // The !! throws if a completed response carries no data.
                initData(result.data!!)
            }
        })
        // The record is fetched using only the intent id; the form stays unfilled until this
        // completes.
        loadData._refreshData("id" to id)
    }

    fun initData(data: StaffInfoEntity) {
        this.lastData = data
        findViewById<EditText>(R.id.edit_name).setText(data.realName)
        findViewById<EditText>(R.id.edit_phone).setText(data.phone)
        // A status of 1 selects open; any other value, such as 0, selects close. performClick goes
        // through onClick, so the selection and the hint visibility are set the same way as a user
        // tap.
        if (data.status == 1) {
            findViewById<_TextView>(R.id.tv_open).performClick()
        } else {
            findViewById<_TextView>(R.id.tv_close).performClick()
        }

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_open).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_close).setOnClickListener(this)

        Utils.checkSubmit(
            findViewById(R.id.tv_confirm),
            findViewById(R.id.edit_name),
            findViewById(R.id.edit_phone)
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_confirm -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isBlank()) {
                    showToast("请输入员工姓名")
                    return
                }
                val mobile = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (mobile.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                // Only one toggle can be selected at a time, because onClick always clears the
                // other. If neither is selected, for example because the record never loaded, the
                // save is refused.
                val status = if (findViewById<_TextView>(R.id.tv_open).isSelected) {
                    1
                } else if (findViewById<_TextView>(R.id.tv_close).isSelected) {
                    0
                } else {
                    showToast("请选择在职或者离职")
                    return
                }
                // Setting status 0 first shows a confirmation alert, and the save request runs
                // only inside its callback. Status 1 saves immediately.
                if (status == 0) {
                    DialogUtils.showAlertDialog2(
                        this,
                        "员工离职账号将不能恢复，同时会员将解绑请谨慎操作"
                    ) {
                        saveData._refreshData(
                            "id" to id,
                            "realName" to name,
                            "phone" to mobile,
                            "status" to status,
                            "pwd" to lastData?.pwdPlain
                        )
                    }
                } else {
                    // Sends the same parameters as the confirmed branch. pwd is taken from the
                    // fetched record and is null when lastData was never set.
                    saveData._refreshData(
                        "id" to id,
                        "realName" to name,
                        "phone" to mobile,
                        "status" to status,
                        "pwd" to lastData?.pwdPlain
                    )
                }
            }
            R.id.tv_open -> {
                // Selecting open clears close and hides tv_hint; the close branch below does the
                // reverse, so tv_hint is visible only while close is selected.
                findViewById<_TextView>(R.id.tv_open).isSelected = true
                findViewById<_TextView>(R.id.tv_close).isSelected = false
                findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
            }
            R.id.tv_close -> {
                findViewById<_TextView>(R.id.tv_open).isSelected = false
                findViewById<_TextView>(R.id.tv_close).isSelected = true
                findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            }
        }
    }

}
