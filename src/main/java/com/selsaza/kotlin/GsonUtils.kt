/*
 * Thin helpers that use a new Gson on each call to parse JSON into an object or a typed list,
 * returning null for null or blank input, and to serialize any object.
 */
package com.selsaza.kotlin

import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

@Deprecated("无效的，只支持不用泛型的")
private inline fun <reified T> String.toJsonArray(): List<T> {
    val gson = Gson()
    return gson.fromJson(this, object : TypeToken<List<T>>() {}.type)
}

inline fun <reified T> String?.toJsonObject(): T? {
    if (isNullOrBlank()) {
        return null
    }
    val gson = Gson()
    return gson.fromJson(this, T::class.java)
}

fun <T> String?.toJsonArray(clazz: Class<T>): List<T>? {
    if (isNullOrBlank()) {
        return null
    }
    // Builds ArrayList<clazz> at run time so Gson creates elements of clazz rather than maps.
    val paramType = `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, clazz)
    val gson = Gson()
    return gson.fromJson(this, paramType)
}

fun Any.toJsonString(): String {
    val gson = Gson()
    return gson.toJson(this)
}
