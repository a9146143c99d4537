/*
 * Context extensions over the app's default SharedPreferences: putPreference runs a caller's block
 * on one editor and saves it, and each typed getter returns the stored value or the given default.
 * Getters and writer use the same default file, so keys written here are seen by the getters.
 */
package com.selsaza.kotlin

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.TreeSet

fun Context.putPreference(commit:Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    val editor = preferences.edit()
    action(editor)
    // commit writes synchronously and its result is dropped; the default apply queues the disk
    // write and returns at once.
    if (commit)
        editor.commit()
    else
        editor.apply()
}

fun Context.getPreferenceLong(key: String, defaultValue: Long = 0): Long? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    return preferences.getLong(key, defaultValue)
}

fun Context.getPreferenceString(key: String, defaultValue: String? = null): String? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    return preferences.getString(key, defaultValue)
}

fun Context.getPreferenceInteger(key: String, defaultValue: Int = 0): Int? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    return preferences.getInt(key, defaultValue)
}

fun Context.getPreferenceBoolean(key: String, defaultValue: Boolean = false): Boolean? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    return preferences.getBoolean(key, defaultValue)
}

fun Context.getPreferenceFloat(key: String, defaultValue: Float = 0f): Float? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    return preferences.getFloat(key, defaultValue)
}

/**
 * A missing key yields the empty TreeSet default; passing null as the default yields null instead.
 */
fun Context.getPreferenceStringSet(key: String, defaultValue: Set<String>? = TreeSet()): MutableSet<String>? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    return preferences.getStringSet(key, defaultValue)
}
