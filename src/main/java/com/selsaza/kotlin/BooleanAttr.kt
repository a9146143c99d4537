/*
 * Delegates a Boolean property to application preferences under a key built from the prefix, the
 * owner's class name and the property name. The first read loads and caches the value, and writes
 * persist only values that differ from the cache.
 */
package com.selsaza.kotlin

import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

class BooleanAttr(private val defaultValue: Boolean = false, private val keyPrefix: String? = "") {
    var value: Boolean? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        if (value == null) {
            // When thisRef is null the string template writes null into the key, so same-named
            // properties without an owner share one entry.
            value = ZsxApplicationManager.getApplication().getPreferenceBoolean("${keyPrefix ?: ""}_${thisRef?.javaClass?.name}_${property.name}", defaultValue)
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        if (this.value == value) {
            return
        }
        this.value = value
        ZsxApplicationManager.getApplication().putPreference {
            putBoolean("${keyPrefix ?: ""}_${thisRef?.javaClass?.name}_${property.name}", value)
        }
    }
}
