/*
 * Lazily inflates the dialog's view binding on first read through the binding class's inflate
 * method, makes its root the dialog's content view, and returns that same binding on every later
 * read.
 */
package com.selsaza.kotlin

import android.app.Dialog
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KProperty
import kotlin.properties.ReadOnlyProperty

class DialogViewBinding<T : ViewBinding>(classes: Class<T>) :
    ReadOnlyProperty<Dialog, T> {

    private val inflate = classes.inflateMethod()

    private var viewBinding: ViewBinding? = null

    override fun getValue(thisRef: Dialog, property: KProperty<*>): T {

        viewBinding?.let { return it as T }

        viewBinding = inflate.invoke(null, thisRef.layoutInflater) as T

        thisRef.setContentView(viewBinding!!.root)

        return viewBinding as T
    }

}
