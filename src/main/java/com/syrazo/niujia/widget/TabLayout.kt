/*
 * Turns a RecyclerView into a tab strip driven by a ViewPager: setupWithViewPager copies the page
 * titles into a list, picks a layout by tab count and installs an adapter whose items highlight
 * the current page. The selection lives in currentPage, and it is updated from both sides: tapping
 * a tab sets it and moves the pager, while the page-change listener sets it when the pager moves,
 * scrolls the strip and rebinds every tab. setupWithViewPager must run before the listener sees a
 * page change, because tabAdapter is only assigned there.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.syrazo.niujia.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Strings

class TabLayout : RecyclerView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }


    /**
     * Index of the highlighted tab; binding compares each position to it, so it has to change
     * before notifyDataSetChanged.
     */
    private var currentPage: Int = 0


    private fun init() {
        // Only the layout editor gets a layout manager here; at runtime setupWithViewPager sets
        // one.
        if (isInEditMode) setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
    }


    private val listener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            currentPage = position
            scrollToPosition(position)
            tabAdapter.notifyDataSetChanged()
        }
    }

    private lateinit var tabAdapter: _BaseRecyclerAdapter<String>


    fun setupWithViewPager(viewPager: ViewPager?) {
        // A null pager, or a pager with no adapter, leaves the strip as it was.
        if (viewPager == null) return
        val adapter = viewPager.adapter ?: return
        // The same listener object is removed before it is added, so calling setup again keeps
        // only one copy registered on that pager.
        viewPager.removeOnPageChangeListener(listener)
        viewPager.addOnPageChangeListener(listener)
        val list = ArrayList<String>()
        for (i in 0 until adapter.count) {
            list.add(_Strings.valueOf(adapter.getPageTitle(i)))
        }
        currentPage = viewPager.currentItem
        // more than five tabs scroll horizontally, otherwise they share the width evenly
        if (list.size > 5) {
            setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            tabAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select2, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).setText(s)
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).setSelected(position == currentPage)
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        // Changing currentItem also makes the pager report onPageSelected, which
                        // scrolls the strip to this tab.
                        viewPager.currentItem = position
                        notifyDataSetChanged()
                    }
                }
            }
        } else {
            // One span per tab puts all tabs in a single row, each taking an equal share of the
            // width; a pager without pages still gets the one span a grid needs.
            setLayoutManager(GridLayoutManager(context, maxOf(list.size, 1), GridLayoutManager.VERTICAL, false))
            tabAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).setText(s)
                    holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).setSelected(position == currentPage)
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        viewPager.currentItem = position
                        notifyDataSetChanged()
                    }
                }
            }
        }
        setAdapter(tabAdapter)
    }

}
