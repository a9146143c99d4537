/*
 * A dialog anchored to the bottom of the screen lets the user pick a start date and an end date on
 * three wheels for year, month and day, then passes both to a callback as "yyyy-MM-dd" strings.
 * Tapping the start or end label makes it the target: currentView points to that label and
 * currentDate to its Calendar, and the wheels scroll to that date. Each wheel's selection listener
 * edits currentDate and rewrites the target label. The listeners do nothing until a label has been
 * tapped. Confirm needs both labels to be filled in.
 */
package com.syrazo.niujia.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.widget.view._PickerLayoutManager
import com.selsaza.core.widget.view._TextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateSelectDialog(activity: Activity) : BaseDialog(activity), View.OnClickListener {

    /**
     * The label that the wheels are editing. It is null until the first tap on a label, and every
     * wheel listener checks it, so scrolling before that changes nothing.
     */
    private var currentView: TextView? = null
    /**
     * Holds a reference to startDate or endDate, not a copy. Wheel edits therefore change the
     * stored Calendar directly, and switching labels keeps each side's choice.
     */
    private lateinit var currentDate: Calendar //当前日期
    /**
     * Both Calendars start at the current time, so the first time a label is opened the wheels
     * scroll to today.
     */
    private val startDate = Calendar.getInstance()
    private val endDate = Calendar.getInstance()
    private val firstYear = 2000

    /**
     * This is kept as a field because the month listener and both label branches in onClick
     * replace its list to match the length of the current month.
     */
    private val dayAdapter: _BaseRecyclerAdapter<String>

    init {
        setContentView(R.layout.dialog_select_date)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_startTime).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_endTime).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_confirm).setOnClickListener(this)
        dayAdapter = object : _BaseRecyclerAdapter<String>(
            R.layout.item_list_select_date,
            (1..31).map { it.toString() }) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = "${s}日"
            }
        }
        val layoutManager1 = _PickerLayoutManager(activity, 1, false, 5, 0.3f, 0.8f)
        layoutManager1._setOnSelectedViewListener { view, position ->
            if (currentView != null) {
                // The year wheel lists firstYear..firstYear+50, so position 0 is 2000 and position
                // 25 is 2025. The day is kept within the new month (February 29 becomes the 28th in
                // a common year) instead of rolling into the next month.
                val day = currentDate.get(Calendar.DATE)
                // Moving to day 1 before the year changes stops a lenient Calendar from rolling
                // February 29 into March 1. The day is then clamped to the real length of the
                // month.
                currentDate.set(Calendar.DATE, 1)
                currentDate.set(Calendar.YEAR, firstYear + position)
                currentDate.set(Calendar.DATE, minOf(day, currentDate.getActualMaximum(Calendar.DATE)))
                currentView!!.text =
                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(currentDate.time)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = layoutManager1 //year
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = object : _BaseRecyclerAdapter<String>(
            R.layout.item_list_select_date,
            (firstYear..(firstYear + 50)).map { it.toString() }) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = s
            }
        }

        val layoutManager2 = _PickerLayoutManager(activity, 1, false, 5, 0.3f, 0.8f)
        layoutManager2._setOnSelectedViewListener { view, position ->
            if (currentView != null) {
                // Calendar.MONTH is zero-based, which matches the wheel position directly:
                // position 0 is the "1月" item. The day is kept within the new month (the 31st
                // becomes the 30th in April) instead of rolling into the next month.
                val day = currentDate.get(Calendar.DATE)
                // Same rollover guard as the year wheel. Without it, moving March 31 to April
                // would give May 1.
                currentDate.set(Calendar.DATE, 1)
                currentDate.set(Calendar.MONTH, position)
                currentDate.set(Calendar.DATE, minOf(day, currentDate.getActualMaximum(Calendar.DATE)))
                currentView!!.text =
                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(currentDate.time)
                // The day list is rebuilt only when the length changes. For example, going from
                // January (31 days) to February 2023 gives 28, which does not equal 31, so 28
                // items replace the old 31.
                val dayCount = currentDate.getActualMaximum(Calendar.DATE)
                if (dayCount != dayAdapter.itemCount) {
                    dayAdapter._setItemToUpdate((1..dayCount).map { it.toString() })
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView2).layoutManager = layoutManager2 //month
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = object : _BaseRecyclerAdapter<String>(
            R.layout.item_list_select_date,
            (1..12).map { it.toString() }) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = "$s" + "月"
            }
        }

        val layoutManager3 = _PickerLayoutManager(activity, 1, false, 5, 0.3f, 0.8f)
        layoutManager3._setOnSelectedViewListener { view, position ->
            if (currentView != null) {
                // Position 0 is day 1. The day list always has as many items as the current month
                // has days, so position + 1 stays within the month.
                currentDate.set(Calendar.DATE, position + 1)
                currentView!!.text =
                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(currentDate.time)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView3).layoutManager = layoutManager3 //day
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = dayAdapter
    }


    /**
     * Handles the close button, confirm, and the two labels that pick which date the wheels edit.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.bolaa.niujia.R.id.iv_close -> {
                dismiss()
            }
            com.bolaa.niujia.R.id.tv_confirm -> {
                val startTime = findViewById<_TextView>(R.id.tv_startTime).text.toString()
                // An empty label means no date has been written to it yet by a wheel listener.
                if (startTime.isNullOrEmpty()) {
                    Toast.makeText(getActivity(), "请选择开始时间", Toast.LENGTH_SHORT).show()
                    return
                }
                val endTime = findViewById<_TextView>(R.id.tv_endTime).text.toString()
                if (endTime.isNullOrEmpty()) {
                    Toast.makeText(getActivity(), "请选择结束时间", Toast.LENGTH_SHORT).show()
                    return
                }
                // The dismiss listener is cleared so that a confirmed selection does not also
                // trigger the handler meant for closing without a choice.
                setOnDismissListener(null)
                // Code 0 with a two-item array: index 0 is the start date and index 1 is the end
                // date, both as shown in the labels.
                _callBackListener?.callBack(0, arrayOf(startTime, endTime))
                dismiss()
            }
            com.bolaa.niujia.R.id.tv_startTime -> {
                // Only one label is selected at a time, which shows which one the wheels are
                // changing.
                findViewById<_TextView>(R.id.tv_startTime).isSelected = true
                findViewById<_TextView>(R.id.tv_endTime).isSelected = false
                // The wheel container is shown only once a label has been tapped.
                findViewById<LinearLayout>(R.id.layout_date).visibility = View.VISIBLE
                currentView = findViewById(R.id.tv_startTime)
                currentDate = startDate
                // Each wheel is scrolled to the stored date; the year offset is the year minus
                // firstYear, and the day index is the day of the month minus 1. The day wheel first
                // gets this date's month length, which the other field's month may have changed.
                dayAdapter._setItemToUpdate((1..currentDate.getActualMaximum(Calendar.DATE)).map { it.toString() })
                // For example, with startDate on 2025-03-15 the wheels go to year position 25,
                // month position 2 (zero-based March) and day position 14.
                findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(currentDate.get(
                    Calendar.YEAR) - firstYear)
                findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(currentDate.get(
                    Calendar.MONTH))
                findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(currentDate.get(
                    Calendar.DAY_OF_MONTH) - 1)
            }
            com.bolaa.niujia.R.id.tv_endTime -> {
                findViewById<_TextView>(R.id.tv_startTime).isSelected = false
                findViewById<_TextView>(R.id.tv_endTime).isSelected = true
                findViewById<LinearLayout>(R.id.layout_date).visibility = View.VISIBLE
                // Mirrors the start branch but targets the end label and endDate, so each side
                // keeps its own Calendar.
                currentView = findViewById(R.id.tv_endTime)
                currentDate = endDate
                // The day list is rebuilt from endDate's month, which may be a different length
                // than the month of the start date shown before.
                dayAdapter._setItemToUpdate((1..currentDate.getActualMaximum(Calendar.DATE)).map { it.toString() })
                findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(currentDate.get(
                    Calendar.YEAR) - firstYear)
                findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(currentDate.get(
                    Calendar.MONTH))
                findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(currentDate.get(
                    Calendar.DAY_OF_MONTH) - 1)
            }
        }
    }

}
