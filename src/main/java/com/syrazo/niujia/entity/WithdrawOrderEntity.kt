/*
 * Models order records typed into BasePageEntity: each Item carries its money amounts, commissions
 * and income status as text, plus the goods it contains as OrderGood entries.
 */
package com.syrazo.niujia.entity

class WithdrawOrderEntity : BasePageEntity<WithdrawOrderEntity.Item>(){
    /**
     * Every field is a non-null String, so amounts must be parsed before any arithmetic.
     */
    data class Item(
        val chainCommission: String,
        val employeeCommission: String,
        val finalTotal: String,
        val incomeStatus: String,
        val incomeStatusName: String,
        val createTime: String,
        val biz: String,
        val orderCode: String,
        val orderGoods: List<OrderGood>,
        val paymentMoney: String,
        val shopCommission: String
    )

    data class OrderGood(
        val buyCount: String,
        val goodsImages: String,
        val goodsType: String,
        val priceOriginal: String,
        val goodsName: String,
        val priceRetail: String,
        val quantity: String,
        val termOfValidity: String,
        val attrNames: String,
        val unit: String
    )
}
