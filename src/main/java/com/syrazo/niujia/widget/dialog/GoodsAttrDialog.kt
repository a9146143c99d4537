/*
 * Bottom-anchored dialog for choosing a product variant at three levels: attribute, spec name and
 * validity term, each in its own RecyclerView. Tapping an unselected item never changes the
 * selection locally; it reloads the goods info through loadData with the current skuId and the
 * tapped spec's quantity. Each completed load runs initData, which refills all three lists and
 * selects the spec the server marks as current, then reports the data through the callback with
 * code 0. Submit reports code 1 with the same data.
 */
package com.syrazo.niujia.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.base.BaseDialog
import com.syrazo.niujia.entity.GoodsInfoEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.formatRMBPrice
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.widget.TTFTextView
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Toast
import com.selsaza.kotlin.dp

class GoodsAttrDialog(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {

    init {
        // The layout must be set before initView, because initView looks up its views with
        // findViewById.
        setContentView(R.layout.dialog_goods_attr)

        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)

        initView()

        // initView's click handlers use loadData, but they only run on later taps, so creating
        // loadData after initView is fine.
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsInfo, activity)
        loadData._setOnLoadingListener(object : SimpleRequestListener<GoodsInfoEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<GoodsInfoEntity>
            ) {
                // The list passed to each adapter always comes from the reloaded result, so the
                // server's isCurrent flag decides the new selection.
                initData(result.data)
                _callBackListener?.callBack(0, result.data)
            }
        })
    }

    private lateinit var loadData: LoadData<GoodsInfoEntity>
    private var data: GoodsInfoEntity? = null

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<View>(R.id.v_view).setOnClickListener(this)
        adapter1 = object : _BaseRecyclerAdapter<GoodsInfoEntity.Attr>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, attr: GoodsInfoEntity.Attr) {
                holder.getView<TextView>(R.id.tv_name).text = attr.attrNames
                // An attribute counts as selected when its name matches the current spec's
                // attrNames.
                holder.getView<TextView>(R.id.tv_name).isSelected = currentSpec?.attrNames == attr.attrNames

                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    if (currentSpec?.attrNames != attr.attrNames) {
                        // The attribute is switched to via the first spec of its first spec-name
                        // group. If that attribute has no specs, the tap is ignored.
                        val firstSpec = toKeyValue(attr.skuList).firstOrNull()?.list?.firstOrNull() ?: return@setOnClickListener
                        loadData._refreshData("skuId" to data?.skuId, "quantity" to firstSpec.quantity)
                    }
                }
            }
        }
        adapter2 = object : _BaseRecyclerAdapter<KeyValue>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, group: KeyValue) {
                holder.getView<TextView>(R.id.tv_name).text = group.itemName
                holder.getView<TextView>(R.id.tv_name).isSelected = currentSpec?.specName == group.itemName
                // Only specs with a non-empty label feed the tag, and the row shows just the first
                // such label.
                val tags = group.list.filter {
                    !it.label.isNullOrEmpty()
                }
                if (tags.isEmpty()) {
                    holder.getView<View>(R.id.layout_tag).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_tag).visibility = View.VISIBLE
                    // The tag's selected state follows its group's, so both highlight together.
                    holder.getView<View>(R.id.layout_tag).isSelected = currentSpec?.specName == group.itemName
                    holder.getView<TextView>(R.id.tv_tag).text = tags.firstOrNull()?.label
                }

                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    if (currentSpec?.specName != group.itemName) {
                        val firstSpec = group.list.firstOrNull() ?: return@setOnClickListener
                        loadData._refreshData("skuId" to data?.skuId, "quantity" to firstSpec.quantity)
                    }
                }
            }
        }
        adapter3 = object : _BaseRecyclerAdapter<GoodsInfoEntity.Spec>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, spec: GoodsInfoEntity.Spec) {
                // The third list shows the specs of one spec-name group, labelled by validity
                // term. Selection here compares whole spec objects, not names.
                holder.getView<TextView>(R.id.tv_name).text = spec.termOfValidity
                holder.getView<TextView>(R.id.tv_name).isSelected = currentSpec == spec

                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    if (currentSpec != spec) {
                        loadData._refreshData("skuId" to data?.skuId, "quantity" to spec.quantity)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = adapter3
    }

    private lateinit var adapter1: _BaseRecyclerAdapter<GoodsInfoEntity.Attr>
    private lateinit var adapter2: _BaseRecyclerAdapter<KeyValue>
    private lateinit var adapter3: _BaseRecyclerAdapter<GoodsInfoEntity.Spec>

    /**
     * Called with each load result, and must run before show, which reads data with a non-null
     * assertion.
     */
    fun initData(data: GoodsInfoEntity) {
        this.data = data

        // Select the spec marked as current, if any
        for (attr in data.attrList) {
            // Scans attributes in order and stops at the first spec whose isCurrent is "1". Only
            // that attribute's groups and that spec's group are shown.
            attr.skuList?.forEach { spec ->
                if (spec.isCurrent == "1") {
                    select(spec)
                    adapter1._setItemToUpdate(data.attrList)
                    val keyValue = toKeyValue(attr.skuList)
                    adapter2._setItemToUpdate(keyValue)
                    // Only the group whose name equals the selected spec's specName fills the
                    // third list. If several groups match, the last one wins.
                    keyValue.forEachIndexed { index, group ->
                        if (group.itemName == spec.specName) {
                            adapter3._setItemToUpdate(group.list)
                        }
                    }
                    return
                }
            }
        }

        // When no spec is marked current, the lists fall back to the first attribute and its first
        // group. select is not called, so currentSpec keeps whatever it held before and stays null
        // on a first load.
        adapter1._setItemToUpdate(data.attrList)
        val keyValue = toKeyValue(data.attrList.firstOrNull()?.skuList ?: mutableListOf())
        adapter2._setItemToUpdate(keyValue)
        adapter3._setItemToUpdate(keyValue.firstOrNull()?.list)
    }

    /**
     * Set only by select. When it is null, submit is refused with a toast.
     */
    private var currentSpec: GoodsInfoEntity.Spec? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close,
            R.id.v_view -> {
                dismiss()
            }
            R.id.tv_submit -> {
                if (currentSpec == null) {
                    _Toast._show("请选择商品规格")
                    return
                }
                // Code 1 means confirmation. Code 0, sent from the load listener, means the data
                // was refreshed.
                _callBackListener?.callBack(1, data)
                dismiss()
            }
        }
    }

    /**
     * Fills the header from the chosen spec. Stock status and the submit button depend on the
     * goods-level inventoryNumber, not on the spec.
     */
    private fun select(spec: GoodsInfoEntity.Spec?) {
        spec ?: return
        currentSpec = spec
        Glide.with(findViewById<ImageView>(R.id.iv_image))
            .load(data!!.frontCoverImage?.let { refererUrl(it) })
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(6)))))
            .into(findViewById<ImageView>(R.id.iv_image))
        findViewById<TextView>(R.id.tv_name).text = spec.goodsName
        findViewById<TTFTextView>(R.id.tv_price).text = spec.priceRetail.formatRMBPrice(18, 18)
        // Any count above zero shows in-stock text. Zero or negative shows out-of-stock text and
        // also disables submit below.
        if (data!!.inventoryNumber > 0) {
            findViewById<TextView>(R.id.tv_goodsSn).text = "货号：${spec.goodsId}\n库存：有"
        } else {
            findViewById<TextView>(R.id.tv_goodsSn).text = "货号：${spec.goodsId}\n库存：无"
        }

        findViewById<TextView>(R.id.tv_submit).isEnabled = data!!.inventoryNumber > 0
        findViewById<TextView>(R.id.tv_select).text = ("已选： " + spec.attrNames + "， " + spec.specName + "， " + spec.termOfValidity)
    }

    /**
     * One spec-name group: itemName is the shared specName, and list holds that group's specs in
     * input order.
     */
    class KeyValue {
        var itemName: String = ""
        val list: MutableList<GoodsInfoEntity.Spec> = mutableListOf()
    }

    // Groups the specs by spec name, keeping their order
    private fun toKeyValue(list: List<GoodsInfoEntity.Spec>): List<KeyValue> {
        // mutableMapOf keeps insertion order, so groups appear in the order their names first
        // occur. For example, specs named A, B, A give groups A with the first and third specs,
        // then B with the second.
        val keyValueMap: MutableMap<String, KeyValue> = mutableMapOf<String, KeyValue>()
        list.forEach {
            val keyValue: KeyValue
            if (keyValueMap.containsKey(it.specName)) {
                keyValue = keyValueMap[it.specName]!!
            } else {
                keyValue = KeyValue()
                keyValue.itemName = it.specName
                keyValueMap[it.specName] = keyValue
            }
            keyValue.list.add(it)
        }
        return keyValueMap.values.toList()
    }

    override fun show() {
        // Refuses to open with a toast when there are no attributes, so the lists are never shown
        // empty.
        if (data!!.attrList.isNullOrEmpty()) {
            Toast.makeText(context, "无规格数据", Toast.LENGTH_SHORT).show()
            return
        }
        super.show()
    }
}
