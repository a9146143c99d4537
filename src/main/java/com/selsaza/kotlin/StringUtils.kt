/*
 * Formats a nullable numeric string as a two-decimal amount built with a span builder, with an
 * optional ¥ prefix and optional text sizes. Null, empty or non-numeric input gives an empty
 * string, and the second helper returns a hint in place of null or empty text.
 */
package com.selsaza.kotlin

import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span

/**
 * 格式化金额,保留两位小数;rmbSize >= -1 时加上"¥"前缀
 */
fun String?.formatAmount(rmbSize: Int = -1, textSize: Int = 0): CharSequence {
    if (this == null || this.isEmpty()) return ""
    val amount = toDoubleOrNull() ?: return ""
    val formatted = _Doubles.format(amount, 2, true)
    val span = _Span.newSpan("")
    if (rmbSize >= -1) {
        span.append("\u00a5")
        // An rmbSize of 0 adds the sign but sets no size for it.
        if (rmbSize != 0) {
            span.setTextSize(rmbSize)
        }
    }
    if (textSize <= 0) {
        span.append(formatted)
    } else {
        val index = formatted.indexOf(".")
        span.append(formatted.substring(0, index))
        span.append(formatted.substring(index))
        span.setTextSize(textSize)
    }
    return span.build()
}

fun String?.nullOrEmptyHint(hint: String?): String? {
    return if (this == null || this.isEmpty()) hint else this
}
