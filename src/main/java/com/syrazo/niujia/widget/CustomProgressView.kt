/*
 * Draws a ring chart in which each DataItem gets an arc in its own colour, with a sweep
 * proportional to its count out of total, laid end to end clockwise from angle 0. init fixes the
 * ring's bounds and the stroke paint, so the ring always fills a 240dp square whatever size the
 * view is measured to. setListData replaces the list, recomputes total and asks for a redraw, and
 * onDraw reads both of them. In the layout editor, seven random items are made up as a preview.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.selsaza.core.utils._Colors
import com.selsaza.core.utils._Views

import java.util.ArrayList
import java.util.Random

class CustomProgressView : View {

    private var list: List<DataItem>? = null

    private lateinit var rectF: RectF
    private lateinit var paint: Paint

    private var total: Int = 0

    private fun init() {
        val inset = _Views.dip2px(20f)
        val size = _Views.dip2px(240f)
        // The stroke width equals the inset and is centred on the oval, so the ring's outer edge
        // lies 10dp in from each side of the 240dp square.
        rectF = RectF(inset.toFloat(), inset.toFloat(), (size - inset).toFloat(), (size - inset).toFloat())

        paint = Paint().apply {
            strokeWidth = inset.toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        if (isInEditMode) {
            val list = ArrayList<DataItem>()
            val random = Random()
            for (i in 0..6) {
                list.add(DataItem(random.nextInt(50), _Colors.randomColor()))
            }
            this.list = list
            list.forEach { total += it.count }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A missing list, an empty list or counts that are all zero draw a plain grey ring.
        if (total == 0) {
            paint.color = Color.GRAY
            canvas.drawArc(rectF, 0f, 360f, false, paint)
        } else {
            var startAngle = 0f
            // Each sweep is rounded to the nearest whole degree: counts 1 and 2 (total 3) give
            // 120.5 → 120 and 240.5 → 240, so the arcs start at 0 and 120.
            list?.forEachIndexed { _, dataItem ->
                val sweepAngle = (dataItem.count * 1f / total * 360 + 0.5f).toInt()
                paint.color = dataItem.color
                // one extra degree so neighbouring arcs leave no gap
                canvas.drawArc(rectF, startAngle, sweepAngle + 1f, false, paint)
                startAngle += sweepAngle
            }
        }
    }

    /**
     * Call this from the UI thread or any other thread; total is rebuilt from zero, so an empty
     * list gives the grey ring.
     */
    fun setListData(list: List<DataItem>){
        this.list = list
        total = 0
        list.forEach { total += it.count }
        postInvalidate()
    }

    class DataItem(val count: Int, val color: Int)
}
