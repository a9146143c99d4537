/*
 * Reified extensions start an activity by type, as in startActivity<T>("id" to 3), and pass its
 * class and the extra pairs to Intents' internal start functions.
 */
package com.selsaza.kotlin

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/* 启动新界面 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) = Intents.internalStartActivity(this, T::class.java, *params)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) = Intents.internalStartActivity(this, T::class.java, *params)

/**
 * For an Activity receiver Kotlin picks this overload over the Context one, because Activity is
 * the more specific receiver.
 */
inline fun <reified T : Activity> Activity.startActivity(vararg params: Pair<String, Any?>) = Intents.internalStartActivity(this, T::class.java, *params)

/**
 * requestCode comes before the vararg pairs, so it must be given first.
 */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) = Intents.internalStartActivityForResult(this, T::class.java, requestCode, *params)

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) = Intents.internalStartActivityForResult(this, T::class.java, requestCode, *params)
