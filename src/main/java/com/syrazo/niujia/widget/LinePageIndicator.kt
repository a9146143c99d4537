/*
 * Draws one short horizontal line per pager page, the current one white and the rest in a second
 * fixed colour. The stroke width is set once when the view is built, and each line runs from the
 * left x the base class gives to x plus markWidth.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import com.selsaza.kotlin.dp

/**
 * 轮播图指示器：每页一段短线，当前页高亮
 */
class LinePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PageIndicator(context, attrs, defStyleAttr) {

    override val markWidth = 12.dp()
    override val gap = 4.dp()

    init {
        // Set once at construction; drawMark changes only the colour, so every line keeps this 2dp
        // thickness.
        paint.strokeWidth = 2.dp().toFloat()
    }

    override fun drawMark(canvas: Canvas, x: Float, y: Float, current: Boolean) {
        paint.color = if (current) Color.WHITE else Color.parseColor("#80FFFFFF")
        // Each line runs 12dp from its left end, and the base class moves the next one 12dp plus a
        // 4dp gap, so lines start 16dp apart.
        canvas.drawLine(x, y, x + markWidth, y, paint)
    }
}
