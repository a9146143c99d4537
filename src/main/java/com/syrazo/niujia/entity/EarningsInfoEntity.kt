package com.syrazo.niujia.entity

/**
 * Every amount is held as a String, so sums or comparisons need parsing first; these fields are
 * never numbers here.
 */
data class EarningsInfoEntity(
    val applyingAmount: String,//提现中
    val canApplyAmount: String,//可申请提现
    val remitAmount: String,//已提现
    val unIncomeAmount: String//待收益
)
