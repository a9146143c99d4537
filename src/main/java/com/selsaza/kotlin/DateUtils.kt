/*
 * Formats Date values and epoch numbers with the China locale, converts numbers to Date, and
 * labels a date as today, yesterday, this year or an older date.
 */
package com.selsaza.kotlin

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date?.toDateStr(dateFormat: String = "yyyy-MM-dd HH:mm:ss") = this?.let { SimpleDateFormat(dateFormat, Locale.CHINA).format(it) } ?: ""


// 10 digits are seconds, 13 digits are milliseconds
fun Long?.toDateStr(dateFormat: String = "yyyy-MM-dd HH:mm:ss") = this?.let {
    // The unit is chosen by digit count: 1700000000 has 10 digits, so it is read as seconds and
    // multiplied by 1000; any length other than 10 or 13 gives an empty string.
    when (it.toString().length) {
        10 -> {
            SimpleDateFormat(dateFormat, Locale.CHINA).format(Date(it * 1000L))
        }
        13 -> {
            SimpleDateFormat(dateFormat, Locale.CHINA).format(Date(it))
        }
        else -> {
            ""
        }
    }
} ?: ""


/**
 * Unlike toDateStr, a null receiver or an unrecognised length falls back to the current time
 * instead of an empty result.
 */
fun Long?.toDate() = this?.let {
    when (it.toString().length) {
        10 -> Date(it * 1000L)
        13 -> Date(it)
        else -> Date()
    }
} ?: Date()


fun Date?.toClosestTimeStr(): String {
    this ?: return ""
    val curDate = Calendar.getInstance()
    val dataDate = Calendar.getInstance().apply { time = this@toClosestTimeStr }
    val sameYear = dataDate.get(Calendar.YEAR) == curDate.get(Calendar.YEAR)
    return when {
        sameYear && dataDate.get(Calendar.DAY_OF_YEAR) == curDate.get(Calendar.DAY_OF_YEAR) -> {
            SimpleDateFormat("今天 HH:mm", Locale.CHINA).format(this)
        }
        // Yesterday is matched only within the same year, so on January 1 the previous day fails
        // sameYear and takes the yyyy-MM-dd branch.
        sameYear && dataDate.get(Calendar.DAY_OF_YEAR) + 1 == curDate.get(Calendar.DAY_OF_YEAR) -> {
            SimpleDateFormat("昨天 HH:mm", Locale.CHINA).format(this)
        }
        sameYear -> {
            SimpleDateFormat("MM-dd", Locale.CHINA).format(this)
        }
        else -> {
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(this)
        }
    }
}
