/*
 * Holds a store's sales, income and member-count figures, each as a non-null String that must be
 * parsed before any arithmetic.
 */
package com.syrazo.niujia.entity

data class StoreSalesEntity(
    val allIncome: String,
    val allSaleAmount: String,
    val canWithdrawAmount: String,
    val dayMemberCount: String,
    val daySaleAmount: String,
    val memberCount: String,
    val monthIncome: String,
    val monthMemberCount: String,
    val monthSaleAmount: String,
    val unIncomeAmount: String
)
