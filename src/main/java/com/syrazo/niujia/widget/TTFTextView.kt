/*
 * Gives each text view a bold font read from the app's assets, keeping the Typeface in the
 * companion object so that every later instance reuses it.
 */
package com.syrazo.niujia.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.selsaza.core.widget.view._TextView

class TTFTextView : _TextView {

    companion object {
        const val FONT_URL = "DINOT-BOLD.TTF"
        var tf: Typeface? = null
    }

    /**
     * Reads the asset only while the cache is null; after that the cached Typeface is returned,
     * whatever context is passed.
     */
    private fun initFont(context: Context?): Typeface? {
        if(tf == null) tf = Typeface.createFromAsset(context?.assets, FONT_URL)
        return tf
    }

    private fun init(context: Context?) {
        this.setTypeface(initFont(context))
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


}
