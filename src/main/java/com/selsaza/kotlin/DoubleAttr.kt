/*
 * Delegates a Float property to app preferences: the first read loads the stored value and caches
 * it here, and a write is saved only when it differs from the cached value.
 */
package com.selsaza.kotlin

import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

class DoubleAttr(private val defaultValue: Float = 0F, private val keyPrefix: String? = "") {

    var value: Float? = null

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Float {
        if (value == null) {
            // The key is the prefix, the owner's class name, an underscore and the property name;
            // a null prefix, class com.a.Foo and property ratio give "com.a.Foo_ratio".
            value = ZsxApplicationManager.getApplication().getPreferenceFloat(
                (keyPrefix ?: "") + thisRef?.javaClass?.name + "_" + property.name,
                defaultValue
            )
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
        if (this.value != value) {
            this.value = value
            ZsxApplicationManager.getApplication().putPreference {
                this.putFloat(
                    (keyPrefix ?: "") + thisRef?.javaClass?.name + "_" + property.name,
                    value
                )
            }
        }
    }
}
