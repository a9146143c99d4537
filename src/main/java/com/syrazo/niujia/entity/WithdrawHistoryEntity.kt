/*
 * Pages withdrawal records by filling the inherited page entity with Item rows.
 */
package com.syrazo.niujia.entity

/**
 * 提现记录分页实体
 */
class WithdrawHistoryEntity : BasePageEntity<WithdrawHistoryEntity.Item>() {

    /**
     * One withdrawal record, with every field, amounts and times included, held as a string.
     */
    data class Item(val applyAmount: String, val createTime: String, val finishTime: String,
                    val failReason: String, val rejectReason: String, val incomeAmount: String,
                    val status: String, val statusName: String,
                    val taxAmount: String, val userRemark: String, val id: String, val withdrawNo: String)
}
