package com.syrazo.niujia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.selsaza.kotlin.dp

/**
 * 轮播图指示器：每页一段短线，当前页高亮
 */
class LinePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2.dp().toFloat() }
    private val lineWidth = 12.dp()
    private val gap = 4.dp()

    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            invalidate()
        }
    }

    fun setupWithViewPager(viewPager: ViewPager?) {
        this.viewPager?.removeOnPageChangeListener(listener)
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(listener)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        if (count <= 1) return
        var x = (width - count * lineWidth - (count - 1) * gap) / 2f
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == pager.currentItem) Color.WHITE else Color.parseColor("#80FFFFFF")
            canvas.drawLine(x, y, x + lineWidth, y, paint)
            x += lineWidth + gap
        }
    }
}
