package com.selsaza.kotlin

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBinding<T : ViewBinding>(val classes: Class<T>) :
    ReadOnlyProperty<Fragment, T> {

    private var viewBinding: ViewBinding? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {

        // The binding is reused while its root is the fragment's view, or, before the view exists,
        // while that root is attached nowhere; a view recreated from the back stack gets a new one.
        viewBinding?.takeIf { it.root === thisRef.view || thisRef.view == null && it.root.parent == null }?.let { return it as T }

        // Before the view exists the binding is inflated but not attached; afterwards it binds the
        // existing view.
        viewBinding = if (thisRef.view == null) classes.inflateMethod().invoke(null, thisRef.layoutInflater) as T
        else classes.bindMethod().invoke(null, thisRef.view) as T

        return viewBinding as T
    }
}
