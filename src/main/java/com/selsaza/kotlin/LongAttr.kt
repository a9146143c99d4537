/*
 * Property delegate for a Long, keyed by prefix, owner class name, '_' and property name; the
 * first get loads the stored value or defaultValue and caches it.
 */
package com.selsaza.kotlin

import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

class LongAttr constructor(private val defaultValue: Long = 0,
                           private val keyPrefix: String? = "") {
    var value: Long? = null

    operator fun <T : Any> getValue(thisRef: T?, property: KProperty<*>): Long {
        if (this.value == null) {
            this.value = ZsxApplicationManager.getApplication().getPreferenceLong(
                    (keyPrefix ?: "") + thisRef?.javaClass?.name + '_' + property.name, defaultValue)
        }
        return this.value!!
    }

    operator fun <T : Any> setValue(thisRef: T?, property: KProperty<*>, value: Long) {
        // The cache is updated before the write, and equal values skip it, so setting 7 when 7 is
        // cached does nothing.
        if (this.value == null || this.value != value) {
            this.value = value

            ZsxApplicationManager.getApplication().putPreference {
                putLong((keyPrefix ?: "") + thisRef?.javaClass?.name + '_' + property.name, value)
            }
        }
    }
}
