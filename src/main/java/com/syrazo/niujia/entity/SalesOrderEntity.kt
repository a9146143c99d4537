/*
 * Models sales-order data. Item describes one order, with chain, shop and employee commissions,
 * totals, status and a list of OrderGood entries for the goods bought in it.
 */
package com.syrazo.niujia.entity

/**
 * Passes Item as the type parameter of BasePageEntity. Every field in Item and OrderGood is a
 * non-null String, so amounts, counts and dates arrive as text.
 */
class SalesOrderEntity : BasePageEntity<SalesOrderEntity.Item>() {

    // 订单 item
    data class Item(
        val chainCommission: String,
        val chainId: String,
        val chainName: String,
        val completeTime: String,
        val createTime: String,
        val employeeCommission: String,
        val employeeId: String,
        val employeeName: String,
        val finalTotal: String,
        val orderCode: String,
        val orderGoods: List<OrderGood>,
        val paymentMoney: String,
        val shopCommission: String,
        val shopId: String,
        val shopName: String,
        val status: String,
        val statusName: String
    )

    // 订单商品
    data class OrderGood(
        val buyCount: String,
        val goodsImages: String,
        val goodsName: String,
        val priceRetail: String,
        val goodsType: String,
        val quantity: String,
        val termOfValidity: String,
        val attrNames: String,
        val priceOriginal: String,
        val unit: String
    )

}
