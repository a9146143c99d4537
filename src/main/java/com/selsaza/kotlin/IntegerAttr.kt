/*
 * Property delegate that stores an Int in preferences and caches it in value after the first read
 * or write.
 */
package com.selsaza.kotlin

import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

class IntegerAttr constructor(private val defaultValue: Int = 0,
                              private val keyPrefix: String? = "") {
    var value: Int? = null

    operator fun <T : Any> getValue(thisRef: T?, property: KProperty<*>): Int {
        if (value == null)
            // The key is prefix, owner class name, '_' and property name, for example
            // "com.a.Foo_count"; a null thisRef puts the text null where the class name goes.
            value = ZsxApplicationManager.getApplication().getPreferenceInteger(
                    (keyPrefix ?: "") + thisRef?.javaClass?.name + '_' + property.name, defaultValue)
        return value!!
    }

    operator fun <T : Any> setValue(thisRef: T?, property: KProperty<*>, value: Int) {
        // The write is skipped when the cached value is equal, so setting 5 twice stores once.
        if (this.value == null || this.value != value) {
            this.value = value

            ZsxApplicationManager.getApplication().putPreference {
                putInt((keyPrefix ?: "") + thisRef?.javaClass?.name + '_' + property.name, value)
            }
        }
    }
}
