/*
 * Property delegate that saves a List<T> in preferences as a Gson JSON string under prefix, '_',
 * owner class name and property name, then decodes it on the first read and caches it.
 */
package com.selsaza.kotlin

import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.selsaza.core.ZsxApplicationManager
import java.util.ArrayList
import kotlin.reflect.KProperty

class ListAttr<T> constructor(val clazz: Class<T>, private val keyPrefix: String? = "") {
    var value: List<T>? = null

    operator fun <ANY : Any> getValue(thisRef: ANY?, property: KProperty<*>): List<T> {
        if (value == null) {
            val s = ZsxApplicationManager.getApplication().getPreferenceString((keyPrefix ?: "") + '_' + thisRef?.javaClass?.name + property.name)
            if (s != null) {
                try {
                    // The ArrayList<clazz> type makes Gson build elements of T; bad JSON is
                    // printed and leaves value null.
                    value = Gson().fromJson(s, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, clazz))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // A missing key or bad JSON gives an empty list, which is cached but not saved.
        if (value == null) {
            value = ArrayList()
        }
        return value!!
    }

    operator fun <ANY : Any> setValue(thisRef: ANY?, property: KProperty<*>, value: List<T>?) {
        // List == compares elements, so assigning an equal list skips the write.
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
        // After a null is set, the key is removed, so the next get reads again and returns an
        // empty list.
        this.value = value
    }
}
