/*
 * Holds four amount values as Strings, which callers must parse before any arithmetic.
 */
package com.syrazo.niujia.entity.old

data class OldEarningsInfoEntity(
    val canWithdrawAmount: String,
    val unRecordAmount: String,
    val withdrawAmount: String,
    val withdrawIngAmount: String
)
