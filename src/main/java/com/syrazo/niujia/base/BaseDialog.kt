package com.syrazo.niujia.base

import android.content.Context
import com.syrazo.niujia.R
import com.syrazo.niujia.tools.grayTheme
import com.selsaza.core.app._BaseDialog

/**
 * The app's dialogs: a card layout on a transparent, floating window (R.style.dialog_base unless a
 * theme is given), gray when the gray theme is on.
 */
open class BaseDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.dialog_base) : _BaseDialog(context, themeResId) {

    override fun show() {
        // This is applied on every show, after super.show() has put the dialog's window up.
        super.show()
        grayTheme()
    }
}
