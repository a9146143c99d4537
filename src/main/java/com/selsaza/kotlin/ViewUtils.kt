/*
 * Adds view helpers: click listeners that drop repeat clicks, a random-colour image fill, bold
 * toggling, and collapsible text. clipExpandToTextView waits for a measured width, then measures
 * the message with StaticLayout and shows a clipped span whose tail switches to the full text and
 * back.
 */
package com.selsaza.kotlin

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selsaza.core.utils._Span

import java.util.Random

/**
 * Both click helpers and every view that uses them share this one timestamp. A click on one view
 * within 800 ms of an accepted click on any other view is dropped.
 */
private var singleTime: Long = 0

/**
 * 事件只能点击一次
 */
fun View.setOnSingleClickListener(listener: View.OnClickListener?) {
    setOnClickListener {
        // Example: after a click accepted at t=1000, a click at t=1500 is ignored (500 < 800) and
        // one at t=1800 is accepted and becomes the new timestamp.
        if (System.currentTimeMillis() - singleTime < 800) {
            return@setOnClickListener
        }
        singleTime = System.currentTimeMillis()
        listener?.onClick(it)
    }
}

/**
 * 事件只能点击一次
 */
fun View.setOnSingleClickListener(listener: (View) -> Unit) {
    setOnClickListener {
        if (System.currentTimeMillis() - singleTime < 800) {
            return@setOnClickListener
        }
        singleTime = System.currentTimeMillis()
        listener(it)
    }
}

fun ImageView.randomColor() {
    val random = Random()
    // Random.nextInt(0xFF) returns 0 to 254, so each channel stays below 255.
    setImageDrawable(ColorDrawable(Color.rgb(random.nextInt(0xFF), random.nextInt(0xFF), random.nextInt(0xFF))))
}


fun TextView.setTextBold(isBold: Boolean) {
    typeface = if (isBold) {
        Typeface.defaultFromStyle(Typeface.BOLD)
    } else {
        Typeface.defaultFromStyle(Typeface.NORMAL)
    }
}

fun TextView.clipExpandToTextView(
    message: String?,
    maxLine: Int = 1,
    expand: String = "全文",
    fold: String = "收起",
    textColor: Int = Color.BLUE
) {
    // A width of 0 means the view has not been measured yet, and posting defers clipping until
    // after the layout pass.
    if (measuredWidth == 0) {
        post {
            clipString(this@clipExpandToTextView, message, maxLine, expand, fold, textColor)
        }
        return
    }
    clipString(this, message, maxLine, expand, fold, textColor)
}


private fun clipString(
    tv: TextView,
    message: String?,
    maxLine: Int = 1,
    expand: String = "全文",
    fold: String = "收起",
    textColor: Int = Color.BLUE
) {
    if (message.isNullOrEmpty()) {
        tv.text = ""
        return
    }
    // The layout width leaves out horizontal padding so lines break where the TextView's own text
    // area breaks them.
    val staticLayout =
        StaticLayout(
            message,
            tv.paint,
            tv.width - tv.paddingLeft - tv.paddingRight,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            0.0f,
            false
        )
    // If the text runs past maxLine, the clipped text ends 4 characters before the end of line
    // maxLine, never below index 0. For example, a line end of 30 keeps 26 characters, followed by
    // "..." and the expand label.
    if (staticLayout.lineCount <= maxLine) {
        tv.text = message
        return
    }
    //截断后显示的字符串
    val showClipText: String = message.substring(
        0,
        (staticLayout.getLineEnd(maxLine - 1) - 4).coerceAtLeast(0)
    )


    // The holder lets each click lambda read the other span at click time, because the full span
    // is built before the clipped span exists.
    class Text {
        var showClipCharSequence: CharSequence? = null//显示剪掉的字符串
        var showFullCharSequence: CharSequence? = null//显示全部的字符串
    }

    val text = Text()
    text.showFullCharSequence = _Span.newSpan(message)
        .append(fold)
        .setTextColor(textColor)
        .setOnClickListener(tv) {
            tv.text = text.showClipCharSequence
        }.build()
    text.showClipCharSequence = _Span.newSpan(showClipText).append("...").append(expand).setTextColor(textColor)
        .setOnClickListener(tv) {
            tv.text = text.showFullCharSequence
        }.build()

    // The text starts collapsed.
    tv.text = text.showClipCharSequence

}
