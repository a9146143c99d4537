package com.selsaza.kotlin

import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

/**
 * Map属性自动存储
 *
 * 使用自执行方式创建，如下：
 *
 * ```
 * var attr_data by MapAttr(Any::class.java, "key_name")
 * ```
 *
 * # 注意：线程不安全
 */
class MapAttr<T>(val clazz: Class<T>, private val keyPrefix: String? = "") {

    var value: Map<String, T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Map<String, T> {
        if (value == null) {
            // Key is prefix + owner class name + property name with no separators, unlike the
            // other attrs; a null thisRef contributes "null".
            val json = ZsxApplicationManager.getApplication().getPreferenceString((keyPrefix ?: "") + thisRef?.javaClass?.name + property.name)
            json?.let {
                try {
                    // Builds Map<String, clazz> at runtime because T is erased. Bad or mismatched
                    // JSON is only logged; value stays null and falls through to an empty map below.
                    value = Gson().fromJson(it, `$Gson$Types`.newParameterizedTypeWithOwner(null, Map::class.java, String::class.java, clazz))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // Never returns null: a missing or unreadable entry yields an empty LinkedHashMap that is
        // cached but not persisted.
        if (value == null) {
            value = LinkedHashMap()
        }
        return value!!
    }

    /**
     * No equality short-circuit here, so every assignment rewrites the preference; null stores a
     * null string.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Map<String, T>?) {
        ZsxApplicationManager.getApplication().putPreference {
            if (value == null) {
                putString((keyPrefix ?: "") + thisRef?.javaClass?.name + property.name, null)
            } else {
                putString((keyPrefix ?: "") + thisRef?.javaClass?.name + property.name, Gson().toJson(value))
            }
        }
        this.value = value
    }

}
