/*
 * Property delegate that stores one object of type clazz as Gson JSON in application preferences.
 * The key is keyPrefix, then '_', then the owner's class name, then the property name with no
 * separator: prefix "p", class a.B and property c give "p_a.Bc". A null owner puts "null" where
 * the class name would be. Reads parse lazily into value, and writes serialize the object before
 * replacing value.
 */
package com.selsaza.kotlin

import com.google.gson.Gson
import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

/**
 * Object字段
 *
 * @param keyPrefix 存储Key前缀，真实Key格式：'$keyPrefix_$className$propertyName'
 * @param T 字段类型
 * @param clazz T对应的Class对象
 *
 * 使用自执行方式创建，如下：
 *
 * ```
 * var attr_data by ObjectAttr(Any::class.java, "key_name")
 * ```
 */
class ObjectAttr<T>(val clazz: Class<T>, private val keyPrefix: String? = "") {

    var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        if (value == null) {
            val json = ZsxApplicationManager.getApplication().getPreferenceString((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + property.name)
            json?.let {
                // Both a missing key and a failed parse leave value null, so each later get reads
                // and parses again.
                try {
                    value = Gson().fromJson(it, clazz)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Values equal by equals return here without touching preferences.
        if (this.value == value) {
            return
        }
        ZsxApplicationManager.getApplication().putPreference {
            if (value == null) {
                putString((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + property.name, null)
            } else {
                putString((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + property.name, Gson().toJson(value))
            }
        }
        this.value = value
    }

}
