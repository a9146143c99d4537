/*
 * Shows a searchable list of a store's clients that can be filtered by time scope: all, today,
 * this month or a custom date range. onCreate builds the views and adapter, then creates the
 * LoadData bound to that adapter, and only then clicks one scope tab. The click handler sets the
 * shared fields key, timeScope, startDate and endDate, updates the tv_date label and calls
 * refreshData. refreshData sends all four fields as request parameters on every reload. initView
 * must run before initRequest, because the loading listener takes the adapter.
 */
package com.syrazo.niujia.ui.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.EmployeeListEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.Utils
import com.syrazo.niujia.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.helper._SoftKeyboardStateHelper
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_manager_client.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ClientManagerActivity : BaseActivity() {

    /**
     * Set in initRequest. refreshData reads it, so any refresh before initRequest would throw for
     * an uninitialized lateinit property.
     */
    private lateinit var loadData: LoadData<EmployeeListEntity>
    private lateinit var adapter:  _BaseRecyclerAdapter<EmployeeListEntity.Item>

    /**
     * Gives a ten-character yyyy.MM.dd string. Every label uses substring(2, length), which keeps
     * the last eight characters, the two-digit-year form.
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)
    /**
     * Search text sent as "key". It is null when no search is active; the text watcher resets it
     * to null when the field is emptied.
     */
    private var key: String? = null

    /** ALL－全部　Day－今日　Month－本月　null－自定义起止日期（startDate～endDate） */
    private var timeScope: String? = "ALL"
    /**
     * Filled only by the custom-range dialog, where timeScope becomes null. Every tab click sets
     * both dates back to null.
     */
    private var startDate: String? = null
    private var endDate: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_manager_client)
        // The int extra picks the first tab to click: 0 (also the default) is total, 1 is month
        // and 2 is today. Any other value clicks nothing, so no scope click triggers a reload.
        val index = if (intent != null) intent.getIntExtra("ASDFASDFASF", 0) else 0
        initView()
        initRequest()
        when (index) {
            0 -> tv_total.performClick()
            1 -> tv_month.performClick()
            2 -> tv_today.performClick()
        }
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        tv_total.setOnClickListener(this)
        tv_today.setOnClickListener(this)
        tv_month.setOnClickListener(this)
        tv_filter.setOnClickListener(this)
        tv_search.setOnClickListener(this)

        tv_total.isSelected = true

        // Takes only the IME search action. It returns false, so the listener does not report the
        // action as consumed.
        edit_query.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                key = edit_query.text.toString()
                refreshData()
            }
            false
        }

        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Refreshes only when the field has just become empty while a search key is
                // applied. This restores the unfiltered list without reloading on every empty
                // edit.
                if (s != null && s.isEmpty() && !key.isNullOrEmpty()) {
                    key = null
                    refreshData()
                }
            }
        })

        Utils.checkEditCleanEye(edit_query, iv_clean, null)

        // Closing the soft keyboard removes focus from the search field.
        _SoftKeyboardStateHelper(this, false)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardClosed() {
                edit_query.clearFocus()
            }
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {}
        })

        adapter = object : _BaseRecyclerAdapter<EmployeeListEntity.Item>(R.layout.item_list_client){

            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_80

            override fun bindViewHolder(holder: _ViewHolder, position: Int, client: EmployeeListEntity.Item) {
                val headerView = holder.getView<ImageView>(R.id.iv_header)
                // A null memberImage passes null to Glide, which shows the fallback drawable. The
                // same default header is also used as the placeholder and the error image.
                Glide.with(headerView).load(if (client.memberImage != null) refererUrl(client.memberImage!!) else null)
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8))))
                                .error(R.drawable.ic_default_header_client)
                                .placeholder(R.drawable.ic_default_header_client)
                                .fallback(R.drawable.ic_default_header_client))
                        .into(headerView)

                holder.getView<TextView>(R.id.tv_count).text = "购买数量:" + client.buySkuCount
                // The selected state marks clients whose buySkuCount is zero.
                holder.getView<TextView>(R.id.tv_count).isSelected = client.buySkuCount == 0
                holder.getView<TextView>(R.id.tv_name).text = client.nickName.nullOrEmptyHint(client.phone)
                // A null phone number shows as an empty string after the label.
                val phone = client.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""
                holder.getView<TextView>(R.id.tv_phone).text = "注册手机号：" + phone
                holder.getView<TextView>(R.id.tv_date).text = "最近下单时间：" + (client.latelyOrderTime ?: "无")

                holder.rootView.setOnClickListener {
                    // Opens the client's detail screen with the client id under "EXTRA-ID".
                    Intents.internalStartActivity(this@ClientManagerActivity, ClientDetailActivity::class.java, arrayOf("EXTRA-ID" to client.id))
                }
            }
        }

        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.EmployeeList, this)
        // The listener connects the refresh layout, the loader and the adapter, so loaded pages
        // reach the list through it.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams()
        // Starts the first load. The tab clicked in onCreate then calls refreshData with the
        // chosen scope.
        smartRefreshLayout.autoRefresh()
    }

    /**
     * All four pairs are sent on every refresh, null values included. A previous search key
     * therefore stays applied when the scope changes.
     */
    private fun refreshData() {
        loadData._refreshDataWithQueue(
            "key" to key,
            "timeScope" to timeScope,
            "startDate" to startDate,
            "endDate" to endDate
        )
    }

    /**
     * Each scope tab selects itself, clears the other three, resets the custom dates, sets
     * timeScope, writes the range label and reloads.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_total -> {
                tv_total.isSelected = true
                tv_today.isSelected = false
                tv_month.isSelected = false
                tv_filter.isSelected = false

                val calendar = Calendar.getInstance()
                startDate = null
                endDate = null
                val curDate = format.format(calendar.time)
                // The "all" label starts at a fixed "19.01.01" and ends at today's date in
                // yy.MM.dd form.
                tv_date.text = "19.01.01 - " + curDate.substring(2, curDate.length)
                timeScope = "ALL"
                refreshData()
            }
            R.id.tv_today -> {
                tv_total.isSelected = false
                tv_today.isSelected = true
                tv_month.isSelected = false
                tv_filter.isSelected = false

                startDate = null
                endDate = null
                val calendar = Calendar.getInstance()
                val date = format.format(calendar.time)
                tv_date.text = "" + date.substring(2, date.length) + " - " + date.substring(2, date.length)
                timeScope = "Day"
                refreshData()
            }
            R.id.tv_month -> {
                tv_total.isSelected = false
                tv_today.isSelected = false
                tv_month.isSelected = true
                tv_filter.isSelected = false

                startDate = null
                endDate = null
                val calendar = Calendar.getInstance()
                // Day 1 gives the start label. getActualMaximum then gives the month's real last
                // day, from 28 to 31, for the end label. Only "Month" is sent to the server.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val start = format.format(calendar.time)
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                val end = format.format(calendar.time)
                tv_date.text = "" + start.substring(2, start.length) + " - " + end.substring(2, end.length)
                timeScope = "Month"
                refreshData()
            }
            R.id.tv_search -> {
                // Unlike the text watcher, this sets key from the field as it is, so an empty
                // field sends "" rather than null.
                key = edit_query.text.toString()
                _EditTexts.hideInputMethod(edit_query)
                refreshData()
            }
            R.id.tv_filter -> {
                // Saves which tab was selected, so the first dialog callback can restore it.
                // Meanwhile only tv_filter is shown as selected.
                val total = tv_total.isSelected
                val today = tv_today.isSelected
                val month = tv_month.isSelected
                tv_total.isSelected = false
                tv_today.isSelected = false
                tv_month.isSelected = false
                tv_filter.isSelected = true
                DialogUtils.showSelectDate(this, {
                    tv_total.isSelected = total
                    tv_today.isSelected = today
                    tv_month.isSelected = month
                    tv_filter.isSelected = false
                }, { startDate, endDate ->
                    this.tv_total.isSelected = false
                    this.tv_today.isSelected = false
                    this.tv_month.isSelected = false
                    this.tv_filter.isSelected = true
                    this.startDate = startDate
                    this.endDate = endDate
                    // A null timeScope marks a custom range, and startDate and endDate carry its
                    // bounds.
                    this.timeScope = null
                    // Replacing "-" with "." keeps the string length. substring(2, original
                    // length) therefore drops only the first two characters, matching the tab
                    // labels' two-digit-year style.
                    val beginDateExt = this.startDate!!.replace("-", ".")
                    val startDateExt = beginDateExt.substring(2, this.startDate!!.length)
                    val finalDateExt = this.endDate!!.replace("-", ".")
                    val endDateExt = finalDateExt.substring(2, this.endDate!!.length)
                    tv_date.text = "" + startDateExt + " - " + endDateExt
                    refreshData()
                })
            }
        }
    }

}
