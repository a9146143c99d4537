/*
 * Short toast helpers for a context or a fragment; the fragment version uses requireActivity, so
 * it throws when the fragment is detached.
 */
package com.selsaza.kotlin

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(message: String) {
    Toast.makeText(this, "", Toast.LENGTH_SHORT).apply {
        setText(message)
        show()
    }
}


fun Fragment.toast(message: String) {
    Toast.makeText(requireActivity(), "", Toast.LENGTH_SHORT).apply {
        setText(message)
        show()
    }
}
