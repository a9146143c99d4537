/*
 * Types BasePageEntity to a lighter Item that holds only biz, amount and order code, all as text.
 */
package com.syrazo.niujia.entity

class WithdrawOrderInfoEntity : BasePageEntity<WithdrawOrderInfoEntity.Item>(){
    data class Item(
        val biz: String,
        val amount: String,
        val orderCode: String
    )
}
