/*
 * Lazily inflates a view binding on first read, by invoking the method that
 * classes.inflateMethod() returns statically with the activity's layout inflater. It caches the
 * binding and makes its root the activity's content view.
 */
package com.selsaza.kotlin

import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ActivityViewBinding<T : ViewBinding>(val classes: Class<T>) : ReadOnlyProperty<FragmentActivity, T> {

    private var viewBinding: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: FragmentActivity, property: KProperty<*>) = viewBinding ?: (classes.inflateMethod().invoke(null, thisRef.layoutInflater) as T).also {
        viewBinding = it
        thisRef.setContentView(it.root)
    }

}
