/*
 * Holds one order as immutable values: order, payment, shop, member and money fields, plus nested
 * lists of goods, logistics entries and discounts. Every field except isPayed is a String, so
 * amounts and times are stored as text, and any arithmetic or date handling must parse them first.
 * The nested classes carry no logic. As Kotlin data classes, all four get value-based equals,
 * hashCode, copy and toString.
 */
package com.syrazo.niujia.entity

/**
 * Every property is non-null and has no default, so each construction must supply every value,
 * including all three lists.
 */
data class OrderInfoEntity(
    val address: String,
    val areaNames: String,
    val goodsTotal: String,
    val completeTime: String,
    val discountCoupon: String,
    val discountLivestream: String,
    val discountPackage: String,
    val discountSpecialOffer: String,
    val discountTotal: String,
    val employeeId: String,
    val employeeName: String,
    val expressCompanyName: String,
    val finalTotal: String,
    val goodsList: List<Goods>,
    val logisticsList: List<Logistics>,
    val discountList: List<Discount>,
    val idCardNumber: String,
    val memberId: String,
    val memberNickname: String,
    val orderCode: String,
    val orderTotal: String,
    val orderType: String,
    val paymentMoney: String,
    val paymentNumber: String,
    val paymentTime: String,
    val paymentType: String,
    val paymentTypeName: String,
    val isPayed: Boolean,
    val phone: String,
    val receiver: String,
    val shopId: String,
    val shopName: String,
    val createTime: String,
    val status: String,
    val taxes: String,
    val tradeType: String,
    val transFee: String
) {
    /**
     * Goods holds its own goodsList of Goods, so an item can contain child items to any depth.
     * Code that walks the items must recurse, and equals or hashCode covers the whole tree.
     */
    data class Goods(
        val brandName: String,
        val buyCount: String,
        val attrNames: String,
        val chainCommission: String,
        val employeeCommission: String,
        val goodsImages: String,
        val goodsList: List<Goods>,
        val goodsName: String,
        val goodsType: String,
        val isReview: String,
        val memberId: String,
        val priceOriginal: String,
        val priceRetail: String,
        val quantity: String,
        val retailGoodsId: String,
        val shopCommission: String,
        val shopId: String,
        val subTotal: String,
        val termOfValidity: String,
        val unit: String,
        val wrBatchSn: String
    )

    /**
     * One tracking record. The order keeps a list of these alongside its single expressCompanyName
     * field.
     */
    data class Logistics(
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val trackingSn: String
    )

    /**
     * One applied discount. It repeats its order's orderCode, and discountMoney is text like the
     * other amounts.
     */
    data class Discount(
        val actDesc: String,
        val actId: String,
        val actId2: String,
        val actName: String,
        val detailId: String,
        val discountMoney: String,
        val id: String,
        val orderCode: String,
        val type: String
    )
}
