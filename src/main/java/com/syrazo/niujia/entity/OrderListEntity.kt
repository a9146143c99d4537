/*
 * Models a paged list of orders, with BasePageEntity's type parameter set to Item; each Item nests
 * its purchased Goods and applied Discount entries as lists. Every field is a non-null String, so
 * readers must parse money, counts and times themselves.
 */
package com.syrazo.niujia.entity

/**
 * Adds no properties or methods of its own, only the nested types.
 */
class OrderListEntity : BasePageEntity<OrderListEntity.Item>() {

    /**
     * Keeps orderTotal, discountTotal and finalTotal side by side as stored strings; nothing here
     * derives one from the others.
     */
    data class Item(
            val commission: String,
            val createTime: String,
            val detailList: List<Goods>,
            val discountList: List<Discount>,
            val discountTotal: String,
            val employeeCommission: String,
            val employeeName: String,
            val finalTotal: String,
            val orderCode: String,
            val orderTotal: String,
            val orderType: String,
            val paymentMoney: String,
            val paymentTime: String,
            val paymentType: String,
            val paymentTypeName: String,
            val phone: String,
            val receiver: String,
            val shopCommission: String,
            val shopId: String,
            val shopName: String,
            val status: String

    )


    /**
     * goodsList is typed List<Goods>, so entries can nest to any depth, and code walking them must
     * recurse.
     */
    data class Goods(
            val attrNames: String,
            val buyCount: String,
            val goodsImages: String,
            val goodsList: List<Goods>,
            val goodsName: String,
            val goodsType: String,
            val priceRetail: String,
            val priceOriginal: String,
            val quantity: String,
            val termOfValidity: String,
            val unit: String
    )

    /**
     * orderCode repeats the owning order's code, linking each discount back to its Item.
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
