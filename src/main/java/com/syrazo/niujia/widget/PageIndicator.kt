/*
 * Base view for page indicators that lays one mark per ViewPager page in a centred row and lets
 * each subclass draw its mark. setupWithViewPager moves a single page-change listener from the old
 * pager to the new one, and each page selection only invalidates this view. onDraw reads the page
 * count and current item live from the pager each time, so the highlight follows the pager without
 * extra state here.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 页面指示器：每页一个标记（宽 markWidth，间距 gap），居中排列，随 ViewPager 翻页重绘
 */
abstract class PageIndicator(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected abstract val markWidth: Int
    protected abstract val gap: Int

    /**
     * One listener object for the view's whole life, so the same instance can be removed from an
     * old pager and added to a new one.
     */
    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            invalidate()
        }
    }

    fun setupWithViewPager(viewPager: ViewPager?) {
        // The listener comes off the previous pager first, so a pager that is no longer shown
        // cannot keep triggering redraws here.
        this.viewPager?.removeOnPageChangeListener(listener)
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(listener)
        invalidate()
    }

    /** Draws one page's mark from x (its left end) at height y. */
    protected abstract fun drawMark(canvas: Canvas, x: Float, y: Float, current: Boolean)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        // With no adapter the count is 0; a single page or none draws nothing at all.
        if (count <= 1) return
        // The row's total width is count marks plus count-1 gaps, centred. For width 200, count 3,
        // markWidth 12 and gap 4: 3×12 + 2×4 = 44, so the first mark starts at (200 − 44) / 2 =
        // 78.
        var x = (width - count * markWidth - (count - 1) * gap) / 2f
        val y = height / 2f
        for (i in 0 until count) {
            // Only the mark whose index equals the pager's current item is drawn as current.
            drawMark(canvas, x, y, i == pager.currentItem)
            x += markWidth + gap
        }
    }
}
