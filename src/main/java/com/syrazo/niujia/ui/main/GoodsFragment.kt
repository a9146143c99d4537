/*
 * Shows a searchable, sortable list of goods loaded from Api.GoodsList and lets each row open a
 * detail screen or start a share flow. The share flow loads data from Api.WxGoodsQR and hands it
 * to a share dialog. keyword and sortType are shared state that refreshData sends on every reload.
 * Reloads come from the search action, the search button, clearing the search text, or tapping a
 * sort tab. Setup must build the adapter before the loaders, because the list listener takes the
 * adapter.
 */
package com.syrazo.niujia.ui.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseFragment
import com.syrazo.niujia.entity.GoodsListEntity
import com.syrazo.niujia.entity.WxGoodsEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.Utils
import com.syrazo.niujia.tools.formatRMB
import com.syrazo.niujia.tools.formatRMBPrice
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.goods.GoodsDetailActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.helper._SoftKeyboardStateHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.startActivity
import kotlinx.android.synthetic.main.fragment_main_goods.*

class GoodsFragment : BaseFragment() {

    // Share loader: each row's share tap refreshes it with that row's skuId and quantity, and its
    // completion opens the share dialog.
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    // List loader: refreshData reloads it with the current keyword and sortType.
    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    // Search text taken on the search action or search button, and reset to null once the field is
    // emptied.
    private var keyword: String? = null
    // Sort code set only by the tab handlers in onClick: "1" default, "5"/"6" sales, "3"/"4"
    // price. It is null until the first tab click in onViewCreated.
    private var sortType: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_main_goods, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first: it assigns the lateinit adapter that initRequest passes to the
        // list listener, and reading it earlier would throw.
        initView()
        initRequest()
        // No tab is selected yet, so this click selects the default tab, sets sortType to "1" and
        // triggers the first load.
        tv_default.performClick()
    }

    private fun initRequest() {
        qrcodeData = LoadData(Api.WxGoodsQR, this)
        qrcodeData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                // The loaded share payload goes straight to the dialog, shown over the hosting
                // activity.
                DialogUtils.showShareGoods(requireActivity(), result.data)
            }
        })
        loadData = LoadData(Api.GoodsList, this)
        loadData._setOnLoadingListener(object : SimpleListRequestListener<GoodsListEntity>(smartRefreshLayout, loadData, adapter) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                // The superclass call handles the usual list completion with the refresh layout,
                // loader and adapter before the scroll below.
                super.onLoadComplete(api, request, result)
                // Only a refresh (new keyword or sort) jumps back to the top, so the new first
                // results are visible; other loads keep the scroll position.
                if (request.isRefresh) {
                    recyclerView.scrollToPosition(0)
                }
            }
        })
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_default.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_price.setOnClickListener(this)
        _SoftKeyboardStateHelper(requireActivity(), false)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(height: Int) {
            }

            // When the keyboard is dismissed, focus leaves the search field.
            override fun onSoftKeyboardClosed() {
                edit_query.clearFocus()
            }
        })
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsListEntity.Item) {
                // The cover is center-cropped, then rounded by 8dp; one gray rounded drawable
                // serves as error, placeholder and fallback for a null URL.
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(item.frontCoverImage?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg).fallback(R.drawable.round_gray_8_bg)).into(holder.getView<ImageView>(R.id.iv_image))
                // tradeType "1" shows the plain name and hides the tax and earnings blocks. Any
                // other value puts an icon image before the name and shows both blocks.
                if (item.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                    holder.getView<View>(R.id.layout_tax).visibility = View.GONE
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                } else {
                    // The placeholder text of the span is replaced by the tag image, followed by a
                    // space and the name.
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" ${item.goodsName}").build()
                    holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                }
                holder.getView<TextView>(R.id.tv_attr).text = "${item.wrSpecQuantity}件装"
                holder.getView<TextView>(R.id.tv_tax).text = "税金:¥${item.taxes.let { if (it.isNullOrBlank()) "" else _Doubles.format(it.toDouble(), 2, true) }}起"
                holder.getView<TextView>(R.id.tv_tax2).text = "税前:¥${item.priceRetail.let { if (it.isNullOrBlank()) "" else _Doubles.format(it.toDouble(), 2, true) }}起"
                // Commission follows the same blank-or-format rule before formatRMB(10) is
                // applied.
                holder.getView<TextView>(R.id.tv_earnings).text = item.commission.let { if (it.isNullOrBlank()) "" else _Doubles.format(it.toDouble(), 2, true) }.formatRMB(10)
                if (item.havePackage == "1") {
                    holder.getView<View>(R.id.tv_package).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_package).visibility = View.GONE
                }
                // A special offer shows its tag and priceTax; otherwise priceTaxForShow is shown
                // with the extra true flag.
                if (item.haveSpecialOffer == "1") {
                    holder.getView<View>(R.id.tv_special).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_price).text = item.priceTax.formatRMBPrice(17, 18)
                } else {
                    holder.getView<View>(R.id.tv_special).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_price).text = item.priceTaxForShow.formatRMBPrice(17, 18, true)
                }
                // Both click listeners are set again on every bind, so a recycled row always acts
                // on the item it currently shows.
                holder.getView<View>(R.id.tv_share).setOnClickListener {
                    qrcodeData._refreshData("skuId" to item.skuId, "quantity" to item.wrSpecQuantity)
                }
                holder.rootView.setOnClickListener {
                    startActivity<GoodsDetailActivity>("EXTRA-ID" to item.skuId)
                }
            }
        }
        recyclerView.adapter = adapter
        // Only the IME search action is consumed (true): it hides the keyboard, stores the text as
        // keyword and reloads. Other actions return false and fall through.
        edit_query.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts.hideInputMethod(edit_query)
                keyword = edit_query.text.toString()
                refreshData()
                true
            } else {
                false
            }
        }
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing doesn't reload the list. Only emptying the field resets keyword to null
                // and reloads, so clearing a search restores the unfiltered list.
                if (s?.isEmpty() == true) {
                    keyword = null
                    refreshData()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        Utils.checkEditCleanEye(edit_query, iv_clean, null)
    }

    private fun refreshData() {
        // The same keyword goes under both "goodsName" and "key", with the current sortType.
        loadData._refreshDataWithQueue("goodsName" to keyword, "key" to keyword, "sortType" to sortType)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_default -> {
                // Tapping the already active default tab returns early, so no duplicate reload is
                // made.
                if (tv_default.isSelected) {
                    return
                }
                tv_default.isSelected = true
                tv_sales.isSelected = false
                tv_price.isSelected = false
                sortType = "1"
                refreshData()
            }
            R.id.tv_sales -> {
                // Tapping the active sales tab flips its checked state. Checked means "5" with
                // select_sort, unchecked means "6" with select_sort2. For example: "5" → tap → "6"
                // → tap → "5".
                if (tv_sales.isSelected) {
                    tv_sales.isChecked = !tv_sales.isChecked
                    if (tv_sales.isChecked) {
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                        sortType = "5"
                    } else {
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort2, 0)
                        sortType = "6"
                    }
                } else {
                    // Arriving from another tab always starts checked at "5" and deselects the
                    // other two tabs.
                    tv_default.isSelected = false
                    tv_sales.isSelected = true
                    tv_price.isSelected = false
                    tv_sales.isChecked = true
                    tv_sales.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "5"
                }
                refreshData()
            }
            R.id.tv_price -> {
                // The price tab toggles the same way: checked "3", unchecked "4". Coming from
                // another tab it always starts at "3".
                if (tv_price.isSelected) {
                    tv_price.isChecked = !tv_price.isChecked
                    if (tv_price.isChecked) {
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                        sortType = "3"
                    } else {
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort2, 0)
                        sortType = "4"
                    }
                } else {
                    tv_default.isSelected = false
                    tv_sales.isSelected = false
                    tv_price.isSelected = true
                    tv_price.isChecked = true
                    tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_sort, 0)
                    sortType = "3"
                }
                refreshData()
            }
            // The search button reads the field like the IME action but leaves the keyboard open.
            // An empty field gives an empty keyword rather than null.
            R.id.tv_search -> {
                keyword = edit_query.text.toString()
                refreshData()
            }
        }
    }
}
