/*
 * Property delegate for a nullable set of strings in application preferences, stored under
 * keyPrefix, '_', the owner's class name, '_', and the property name. The first get caches the
 * stored set, or defaultValue when nothing is stored.
 */
package com.selsaza.kotlin

import com.selsaza.core.ZsxApplicationManager
import java.util.TreeSet
import kotlin.reflect.KProperty

/**
 * StringSet 属性
 *
 * @param defaultValue 默认值
 * @param keyPrefix 存储Key前缀，真实Key格式：'$keyPrefix_$className_$propertyName'
 */
class StringSetAttr(private val defaultValue: MutableSet<String>? = TreeSet<String>(),
                    private val keyPrefix: String? = ""
) {

    var value: MutableSet<String>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): MutableSet<String>? {
        if (value == null) {
            value = ZsxApplicationManager.getApplication().getPreferenceStringSet((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + '_' + property.name, defaultValue)
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: MutableSet<String>?) {
        // Set equality compares contents only, so a set holding the same strings returns without
        // writing, whatever its set type or order.
        if (this.value == value) {
            return
        }
        this.value = value
        ZsxApplicationManager.getApplication().putPreference {
            putStringSet((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + '_' + property.name, value)
        }
    }

}
