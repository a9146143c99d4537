package com.selsaza.kotlin

import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.selsaza.core.ZsxApplicationManager
import kotlin.reflect.KProperty

/**
 * 列表字段
 * 
 * 示例：
 * ```
 * private var blanks by MutableListAttr(String::class.java)
 * ```
 */
class MutableListAttr<T>(val clazz: Class<T>, private val keyPrefix: String? = "") {

    var value: MutableList<T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): MutableList<T> {
        if (value == null) {
            // Key inserts '_' after the prefix, so the default empty prefix still yields a leading
            // '_'.
            val json = ZsxApplicationManager.getApplication().getPreferenceString((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + property.name)
            json?.let {
                try {
                    // Builds ArrayList<clazz> at runtime because T is erased; a parse failure is
                    // logged and leaves value null.
                    value = Gson().fromJson(it, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, clazz))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // Never returns null; the empty list is cached only in memory until a setter call.
        if (value == null) {
            value = ArrayList()
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: MutableList<T>?) {
        // Skips writing when the new list equals the cached one, unless it is that same list: the
        // list getValue returns may have been changed in place and assigned back.
        if (this.value !== value && this.value == value) {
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
