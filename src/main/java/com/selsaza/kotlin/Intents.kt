/*
 * Builds explicit Intents for an Activity class from key/value pairs and starts them from a
 * Context, a Fragment or an Activity, optionally for a result. Each entry point goes through
 * createIntent, which copies each pair into the extras with putExtraValue. That function picks the
 * typed putExtra overload from the runtime type of the value. The top-level extension functions
 * forward to the Intents object. The Array overloads spread the array into the vararg form.
 */
package com.selsaza.kotlin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * 启动界面，参数以键值对放入Intent的extras：String、CharSequence、数字、Boolean、Char、Bundle、Parcelable、
 * Serializable以及它们的数组；List转为ArrayList（元素全为String、CharSequence、Int或Parcelable时用对应的
 * ArrayList extra，否则作为Serializable）；值为null的参数不放入。其他类型抛出IllegalArgumentException。
 */
object Intents {

    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, vararg params: Pair<String, Any?>) {
        val intent = createIntent(ctx, activity, params)
        // 非Activity的Context需要在新任务中启动
        if (ctx.findActivity() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    /**
     * On the JVM a vararg parameter and an array parameter have the same signature, so this
     * overload needs its own name.
     */
    @JvmName("internalStartActivityWithArray")
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        internalStartActivity(ctx, activity, *params)
    }

    fun internalStartActivity(fragment: Fragment, activity: Class<out Activity>, vararg params: Pair<String, Any?>) {
        // requireContext throws if the fragment is not attached. The fragment path adds no
        // NEW_TASK flag.
        fragment.startActivity(createIntent(fragment.requireContext(), activity, params))
    }

    @JvmName("internalStartActivityWithArray")
    fun internalStartActivity(fragment: Fragment, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        internalStartActivity(fragment, activity, *params)
    }

    /**
     * 结果返回到act的onActivityResult
     */
    fun internalStartActivityForResult(act: Activity, activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    /**
     * 结果返回到fragment的onActivityResult
     */
    fun internalStartActivityForResult(fragment: Fragment, activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(createIntent(fragment.requireContext(), activity, params), requestCode)
    }

    private fun createIntent(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, activity)
        // Pairs are applied in order, so a repeated key keeps its last non-null value. A null
        // value skips the put and leaves any earlier value for that key in place.
        params.forEach { (key, value) -> intent.putExtraValue(key, value) }
        return intent
    }

    private fun Context.findActivity(): Activity? {
        var context: Context? = this
        // Stops at the first context that is not a wrapper; reaching one without meeting an
        // Activity gives null.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    private fun Intent.putExtraValue(key: String, value: Any?) {
        // Branch order picks the overload. String comes before CharSequence, Bundle before
        // Parcelable, typed primitive arrays before Array<*>, and Serializable last.
        when (value) {
            null -> Unit
            is String -> putExtra(key, value)
            is CharSequence -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Short -> putExtra(key, value)
            is Byte -> putExtra(key, value)
            is Char -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is List<*> -> {
                // Copies into an ArrayList, the type the list extras and the Serializable cast
                // need.
                val list = ArrayList(value)
                when {
                    // all() is true for an empty list, so an empty list is stored as a String
                    // list. A list holding null matches none of the typed checks and goes as
                    // Serializable.
                    list.all { it is String } -> putStringArrayListExtra(key, list as ArrayList<String>)
                    list.all { it is CharSequence } -> putCharSequenceArrayListExtra(key, list as ArrayList<CharSequence>)
                    list.all { it is Int } -> putIntegerArrayListExtra(key, list as ArrayList<Int>)
                    list.all { it is Parcelable } -> putParcelableArrayListExtra(key, list as ArrayList<Parcelable>)
                    else -> putExtra(key, list as Serializable)
                }
            }
            is IntArray -> putExtra(key, value)
            is LongArray -> putExtra(key, value)
            is FloatArray -> putExtra(key, value)
            is DoubleArray -> putExtra(key, value)
            is CharArray -> putExtra(key, value)
            is ShortArray -> putExtra(key, value)
            is BooleanArray -> putExtra(key, value)
            is ByteArray -> putExtra(key, value)
            is Array<*> -> when {
                // isArrayOf checks the array's element type, not its contents. For example, an
                // Array<Any> holding strings falls to the Serializable branch.
                value.isArrayOf<String>() -> putExtra(key, value as Array<String?>)
                value.isArrayOf<CharSequence>() -> putExtra(key, value as Array<CharSequence?>)
                value.isArrayOf<Parcelable>() -> putExtra(key, value as Array<Parcelable?>)
                else -> putExtra(key, value as Serializable)
            }
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
}

/* 以下为扩展形式，委托给Intents */

fun Context.internalStartActivity(activity: Class<out Activity>, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, activity, *params)

/**
 * The Fragment form builds the Intent from the fragment's context and starts it through the
 * fragment.
 */
fun Fragment.internalStartActivity(activity: Class<out Activity>, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivity(this, activity, *params)

/**
 * The result is delivered to the receiving Activity under requestCode.
 */
fun Activity.internalStartActivityForResult(activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivityForResult(this, activity, requestCode, *params)

fun Fragment.internalStartActivityForResult(activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivityForResult(this, activity, requestCode, *params)

/**
 * 同[Activity.internalStartActivityForResult]，Activity作为第一个参数
 */
@JvmName("internalStartActivityForResultOf")
fun internalStartActivityForResult(act: Activity, activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
    Intents.internalStartActivityForResult(act, activity, requestCode, *params)
