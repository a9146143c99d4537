/*
 * Property delegate for a nullable String in application preferences, stored under keyPrefix, '_',
 * the owner's class name, '_', and the property name. The value is cached after the first read.
 */
package com.selsaza.kotlin

import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

/**
 * String 属性
 *
 * @param defaultValue 默认值
 * @param keyPrefix 存储Key前缀，真实Key格式：'$keyPrefix_$className_$propertyName'
 */
class StringAttr(private val defaultValue: String? = null,
                 private val keyPrefix: String? = ""
) {

    var value: String? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        if (value == null) {
            // If nothing is stored and defaultValue is null, value stays null and each get reads
            // preferences again.
            value = ZsxApplicationManager.getApplication().getPreferenceString((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + '_' + property.name, defaultValue)
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        if (this.value == value) {
            return
        }
        this.value = value
        ZsxApplicationManager.getApplication().putPreference {
            putString((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + '_' + property.name, value)
        }
    }

}
