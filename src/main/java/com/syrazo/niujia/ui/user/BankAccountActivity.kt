/*
 * Lists the user's payout bank accounts loaded from Api.AccountList, with the holder name and card
 * number masked. onCreate reads the launch mode, builds the adapter in initView, then calls
 * initRequest, whose completion callback fills that adapter, so the adapter must exist first. In
 * mode 0 a tapped row opens another screen; in any other mode the tapped account is handed back to
 * the caller. The add and edit screens are opened with request codes 66 and 77, and a RESULT_OK
 * from either reloads the list. Rows and the add button change behaviour for a store main account
 * whose store shopType is "2".
 */
package com.syrazo.niujia.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.AccountListEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRefreshRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents

import kotlinx.android.synthetic.main.activity_account_bank.*

//提现账户
class BankAccountActivity : BaseActivity() {

    private var mode : Int= 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank)
        // A missing extra or a null intent gives 0, which is browse mode; any other value makes a
        // row tap return the account.
        mode = intent?.getIntExtra("ASDA", 0)?:0
        initView()
        initRequest()
    }

    private lateinit var loadData: LoadData<List<AccountListEntity>>

    private fun initRequest() {
        loadData = LoadData<List<AccountListEntity>>(Api.AccountList, this)
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<List<AccountListEntity>>(smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<List<AccountListEntity>>) {
                adapter._setItemToUpdate(result.data)
                // the bottom bar is only shown while there is no account yet
                if (result.data.isNullOrEmpty()){
                    layout_bottom.visibility= View.VISIBLE
                }else{
                    layout_bottom.visibility= View.GONE
                }
            }
        })
        // Request parameters are set before autoRefresh is called.
        loadData._setRequestParams()
        smartRefreshLayout.autoRefresh()
    }

    lateinit var adapter: _BaseRecyclerAdapter<AccountListEntity>
    private fun initView() {
        tv_confirm.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<AccountListEntity>(R.layout.item_list_account) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AccountListEntity) {
                holder.getView<TextView>(R.id.tv_backName).setText(item.bankName)
                val nameView = holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name)
                val name  = item.bankAccountName?:""
                // Keeps the first character and masks the rest: "AB" becomes "A*", "ABC" becomes
                // "A*C", and a one-character or empty name is shown unchanged.
                var maskedName=name
                if (name.length>1){
                    if (name.length==2){
                        maskedName = name.subSequence(0,1).toString()+"*"
                    }else{
                        val first = name.subSequence(0,1).toString()
                        val last = name.subSequence(name.length-1,name.length).toString()
                        maskedName = first+"*"+last
                    }

                }
                // Two spaces separate the name and the number. A number of four or fewer
                // characters shows as "*****", "6222001234" shows as "**** **** **** 1234", and a
                // null number adds nothing.
                nameView.setText(maskedName+"  "+(item.bankAccountCode?.let {
                    if (it.length<=4){
                        "*****"
                    }else{
                        "**** **** **** "+it.subSequence(it.length-4,it.length).toString()
                    }
                }?:""
                        ))
                // In the shopType "2" main-account case the edit button is hidden. Otherwise it
                // opens the edit screen for this item's id with code 77.
                if (UserInfoManager.isStoreMainAccount()&&UserInfoManager.store?.shopType=="2"){
                    holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                }else{
                    holder.getView<View>(R.id.tv_edit).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_edit).setOnClickListener {
                        Intents.internalStartActivityForResult(this@BankAccountActivity, BankAccountEditActivity::class.java, 77, "EXTRA-ID" to item.id)
                    }
                }
                // In mode 0 the shopType "2" main-account case opens the info screen without
                // awaiting a result, so nothing refreshes afterwards. Other accounts open the edit
                // screen with code 77.
                holder.rootView.setOnClickListener {
                    if (mode==0){
                        if (UserInfoManager.isStoreMainAccount()&&UserInfoManager.store?.shopType=="2"){
                            Intents.internalStartActivity(this@BankAccountActivity, BankAccountInfoActivity::class.java, "EXTRA-ID" to item.id)
                        }else{
                            Intents.internalStartActivityForResult(this@BankAccountActivity, BankAccountEditActivity::class.java, 77, "EXTRA-ID" to item.id)
                        }
                    }else{
                        // The whole entity is returned under "SFSAFAFS" and this screen closes.
                        setResult(Activity.RESULT_OK, Intent().putExtra("SFSAFAFS",item))
                        finish()
                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        if (v.id == com.bolaa.niujia.R.id.tv_confirm) {
            // The same shopType "2" main-account case blocks adding with a toast. Otherwise the
            // edit screen opens with no id and code 66.
            if (UserInfoManager.isStoreMainAccount()&&UserInfoManager.store?.shopType=="2"){
                showToast("连锁的门店，默认展示连锁中心的打款信息，不支持新增、编辑、删除")
            }else{
                Intents.internalStartActivityForResult(this, BankAccountEditActivity::class.java, 66)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the add (66) or edit (77) screen reports RESULT_OK; a cancel
        // or any other request code leaves it as it is.
        if (resultCode== Activity.RESULT_OK){
            if (requestCode== 66||requestCode== 77){
                loadData._refreshData()
            }
        }

    }

}
