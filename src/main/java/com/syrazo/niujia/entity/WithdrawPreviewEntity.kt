/*
 * Holds a withdrawal preview: balances, withdrawal amount, fee and its note. The bank card is the
 * only reassignable field, so the selected card can be swapped.
 */
package com.syrazo.niujia.entity

data class WithdrawPreviewEntity(
    val balanceUsable: String,//可用余额
    val balanceApplyAble: String,//最多可提现金额
    var bankCard: AccountListEntity,
    val incomeAmount: String,//提现金额
    val remark: String,//手续费说明
    val extraInfo: ExtraInfo,
    val taxAmount: String,//手续费
) {
    /**
     * Carries the monthly and per-withdrawal limits as strings, plus a pop-up flag and tip type.
     */
    data class ExtraInfo(
        val monthLimitAmount: String,
        val perLimitAmount: String,
        val popUp: Boolean,
        val tipType: String,
    )
}
