/*
 * Lists the platform's agreements and policies as a fixed set of id and title pairs, and opens the
 * chosen one in WebActivity by passing its id and title. One extra entry is added only for stores
 * on the old system.
 */
package com.syrazo.niujia.ui.user

import android.os.Bundle
import android.widget.TextView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.ui.common.WebActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.widget.view._RecyclerView

/**
 * 协议列表
 */
class ProtocolActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        initView()
    }

    private fun initView(){
        // The order of the adds is the display order; ids are not sequential, and ids 1, 2 and 9
        // are the same ones the login screen links to.
        val data = mutableListOf<IdName>()
        data.add(IdName("1","纽家优选平台服务协议"))
        data.add(IdName("2","纽家优选个人信息保护政策"))
        data.add(IdName("7","跨境法规告知书"))
        data.add(IdName("8","纽家优选平台售后政策"))
        data.add(IdName("9","客户信息保护承诺书"))
        data.add(IdName("18","关于部分服务方用户发票开具的通知"))
        data.add(IdName("22","处罚及投诉公示"))
        data.add(IdName("23","知识产权投诉公示"))
        data.add(IdName("4","对私提现授权书模板"))
        data.add(IdName("26","好活隐私权政策"))
        data.add(IdName("27","好活平台注册协议"))
        data.add(IdName("28","好活平台须知"))
        // A null store makes the comparison false, so the entry is left out, as it is when
        // isOldSystem is false.
        if (UserInfoManager.store?.isOldSystem == true){
            data.add(IdName("29","纽家优选历史佣金债权债务变更同意书"))
        }

        findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(object :_BaseRecyclerAdapter<IdName>(R.layout.item_list_simple_text_arr,data){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: IdName) {
                holder.getView<TextView>(R.id.tv_name).setText(item.name)
                // The click listener is set on every bind, so a recycled row opens the item it
                // currently shows.
                holder.rootView.setOnClickListener {
                    internalStartActivity<WebActivity>("ASDA" to "article", "android.intent.extra.TITLE" to item.name, "EXTRA-ID" to item.id)
                }
            }
        })
    }

}
