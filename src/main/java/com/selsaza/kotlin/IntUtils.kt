/*
 * Passes Int or Float values to _Views.dip2px, as extensions and as a plain function.
 */
package com.selsaza.kotlin

import com.selsaza.core.utils._Views

fun Int.dp(): Int{
   return _Views.dip2px(this);
}

fun Float.dp(): Int{
    return _Views.dip2px(this);
}

/**
 * 函数形式，同[Int.dp]
 */
@JvmName("dpOf")
fun dp(value: Int): Int = _Views.dip2px(value)
