/*
 * Gives an Activity, Fragment or Dialog a binding delegate made from the reified ViewBinding
 * class. It also adds reflection lookups of the generated static bind(View) and
 * inflate(LayoutInflater) methods.
 */
package com.selsaza.kotlin

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import java.lang.reflect.Method

/**
 * 延迟加载[ViewBinding]扩展
 */
inline fun <reified T : ViewBinding> Activity.viewBindAttr() = ActivityViewBinding(T::class.java)

inline fun <reified T : ViewBinding> Fragment.viewBindAttr() = FragmentViewBinding(T::class.java)

inline fun <reified T : ViewBinding> Dialog.viewBindAttr() = DialogViewBinding(T::class.java)

internal fun <T> Class<T>.bindMethod(): Method {
    // Class.getMethod throws NoSuchMethodException when the class has no public bind(View);
    // inflateMethod below does the same for inflate.
    return getMethod("bind", View::class.java)
}

internal fun <T> Class<T>.inflateMethod(): Method {
    return getMethod("inflate", LayoutInflater::class.java)
}
