/*
 * Holds a paged list of refund records: each Item carries order and refund fields plus refunded
 * goods lines, and each goods line points back to its original order detail. Every amount and
 * count is kept as a String.
 */
package com.syrazo.niujia.entity

/**
 * Item is passed to BasePageEntity as its type argument.
 */
class AfterListEntity : BasePageEntity<AfterListEntity.Item>() {

    data class Item(
        val employeeName: String,
        val id: String,
        val orderSn: String,
        val orderStatus: String,
        val orderStatusName: String,
        val reStatu: String,
        val reStatuName: String,
        val refundAmount: String,
        val refundGoodsList: List<RefundGoods>,
        val refundNum: String,
        val refundOrderSn: String,
        val remark: String,
        val shopName: String
    )

    /**
     * originalOrderDetail ties each refunded line to its original order entry.
     */
    data class RefundGoods(
        val baseCode: String,
        val goodsName: String,
        val originalOrderDetail: Goods,
        val refundAmount: String,
        val refundNum: String
    )

    /**
     * goodsList nests further Goods, so the structure can be any depth.
     */
    data class Goods(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String,
        val goodsList: List<Goods>,
        val goodsName: String,
        val goodsType: String,
        val priceOriginal: String,
        val priceRetail: String,
        val quantity: String,
        val termOfValidity: String,
        val unit: String
    )
}
