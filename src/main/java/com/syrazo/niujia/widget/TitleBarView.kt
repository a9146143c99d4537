/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout and setting up its
 * children once from XML attributes. Every constructor calls init, which reads the title, the
 * back-button flag, the right-side text and icon, the divider flag and the background colour from
 * the TitleBarView styleable, and applies each value to its matching child. Nothing is read again
 * later, so these attributes only take effect at inflation. Any later change has to go through the
 * child views directly.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.syrazo.niujia.R

class TitleBarView : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * The four-argument RelativeLayout constructor, which takes a defStyleRes, exists only from
     * API 21.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Passing attachToRoot as true adds the inflated children directly to this view, so the
        // findViewById calls on this can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        val title = typedArray.getString(R.styleable.TitleBarView_tb_title)
        // A null or empty title leaves whatever text the layout already declares.
        if (!TextUtils.isEmpty(title)) {
            this.findViewById<TextView>(R.id.tv_titleBar_title).text = title
        }
        // The back button is shown by default. When the flag is false it becomes INVISIBLE rather
        // than GONE, so it still takes up its space, and its click listener is cleared.
        val hasBack = typedArray.getBoolean(R.styleable.TitleBarView_tb_hasBack, true)
        if (!hasBack) {
            this.findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.INVISIBLE
            this.findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(null)
        }
        val text = typedArray.getString(R.styleable.TitleBarView_tb_rightText)
        // The right view starts hidden and becomes visible if it has non-blank text, an icon
        // (below), or both.
        if (!text.isNullOrBlank()) {
            this.findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.tv_titleBar_right).text = text
        }
        val textIcon = typedArray.getDrawable(R.styleable.TitleBarView_tb_rightTextIcon)
        if (textIcon != null) {
            this.findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
            // setCompoundDrawables draws a drawable only within the bounds it already has, so
            // without these intrinsic bounds the icon would draw at zero size.
            textIcon.setBounds(0, 0, textIcon.intrinsicWidth, textIcon.intrinsicHeight)
            this.findViewById<TextView>(R.id.tv_titleBar_right).setCompoundDrawables(null, null, textIcon, null)
        }
        if (typedArray.getBoolean(R.styleable.TitleBarView_tb_hasLine, false)) {
            this.findViewById<View>(R.id.line).visibility = View.VISIBLE
        }
        // If the attribute is absent, the bar falls back to a white background.
        val color = typedArray.getColor(R.styleable.TitleBarView_tb_titleBackground, Color.WHITE)
        this.setBackgroundColor(color)
        // Recycling must come after the last read from typedArray, because the array cannot be
        // used once it is recycled.
        typedArray.recycle()
    }


}
