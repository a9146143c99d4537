/*
 * Describes one page of money-history records; each Item keeps its amounts and time as strings,
 * not numbers.
 */
package com.syrazo.niujia.entity.old

import com.syrazo.niujia.entity.BasePageEntity

class OldMoneyHistoryEntity : BasePageEntity<OldMoneyHistoryEntity.Item>() {
    data class Item(
        val adminNote: String,
        val amount: String,
        val id: String,
        val incomeAmount: String,
        val opTimeStr: String,
        val payNo: String,
        val taxAmount: String
    )
}
