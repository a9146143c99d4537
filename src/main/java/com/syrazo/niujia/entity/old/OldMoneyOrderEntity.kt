/*
 * Describes a page of order-linked money entries; each Item holds its amount and time as strings.
 */
package com.syrazo.niujia.entity.old

import com.syrazo.niujia.entity.BasePageEntity

class OldMoneyOrderEntity : BasePageEntity<OldMoneyOrderEntity.Item>() {
    data class Item(
        val logId: String,
        val opTimeStr: String,
        val orderSn: String,
        val userMoney: String
    )
}
