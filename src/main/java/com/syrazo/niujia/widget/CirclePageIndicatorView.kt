/*
 * Draws one circle per pager page, the current page in a darker colour than the rest. With
 * markWidth 0, the x the base class passes is each circle's centre, so centres sit gap apart.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import com.selsaza.kotlin.dp

/**
 * 引导页指示器：每页一个圆点，当前页高亮
 */
class CirclePageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PageIndicator(context, attrs, defStyleAttr) {

    private val radius = 4.dp()
    /**
     * A zero width makes each mark a point, and the base class steps x by gap alone: centres 10dp
     * apart with a 4dp radius leave 2dp between circles.
     */
    override val markWidth = 0
    override val gap = 10.dp()

    override fun drawMark(canvas: Canvas, x: Float, y: Float, current: Boolean) {
        // The current page and every other page get different fixed colours, chosen again on every
        // draw since the paint is shared.
        paint.color = if (current) Color.parseColor("#320C60") else Color.parseColor("#D9D9D9")
        canvas.drawCircle(x, y, radius.toFloat(), paint)
    }
}
