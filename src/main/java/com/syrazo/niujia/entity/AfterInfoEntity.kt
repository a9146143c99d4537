/*
 * Holds one record as an immutable tree of data classes. The top-level entity owns lists of
 * attachments, logistics entries and refund goods. Each refund goods entry points to one Goods,
 * and a Goods can contain more Goods. Every scalar, amounts and times included, is a non-null
 * String, so callers must parse before any arithmetic or date handling.
 */
package com.syrazo.niujia.entity

/**
 * Data-class equality and hashCode compare every property, including the nested lists element by
 * element.
 */
data class AfterInfoEntity(
    val applicantRemarks: String,
    val applyOperatorName: String,
    val applyOperatorType: String,
    val applyTime: String,
    val attachments: List<Attachment>,
    val auditTime: String,
    val completeTime: String,
    val confirmRefundTime: String,
    val contactTelephone: String,
    val contacts: String,
    val employeeId: String,
    val employeeName: String,
    val logisticsList: List<Logistics>,
    val orderSn: String,
    val orderStatusName: String,
    val payAmount: String,
    val reStatu: String,
    val reStatuName: String,
    val reStatuYo: String,
    val reType: String,
    val reTypeName: String,
    val reTypeYo: String,
    val receptionRemarks: String,
    val refundAmount: String,
    val refundGoodsList: List<RefundGoods>,
    val refundOrderSn: String,
    val refundSn: String,
    val remark: String,
    val responsibilityType: String,
    val responsibilityTypeName: String,
    val returnAddress: String,
    val shopId: String,
    val shopName: String
) {
    /**
     * Has no reference back to its owning record and is reachable only through the attachments
     * list.
     */
    data class Attachment(
        val fileName: String,
        val fileType: String,
        val fileUrl: String
    )

    data class Logistics(
        val logisticsCompanyCode: String,
        val logisticsCompanyName: String,
        val refundFreight: String,
        val returnLogisticsSnPhoto: String,
        val trackingCode: String
    )

    /**
     * Points to exactly one Goods through originalOrderDetail, so the goods detail for each
     * refunded entry sits here.
     */
    data class RefundGoods(
        val baseCode: String,
        val goodsName: String,
        val originalOrderDetail: Goods,
        val payoutAmount: String,
        val refundActivityDiscount: String,
        val refundBonusAmount: String,
        val refundGoodsMount: String,
        val refundNum: String,
        val refundShippingFee: String,
        val refundTax: String,
        val returnNum: String,
        val returnShippingFee: String
    )

    /**
     * goodsList holds further Goods, so any walk over this tree must recurse and stops at entries
     * whose goodsList is empty.
     */
    data class Goods(
        val attrNames: String,
        val buyCount: String,
        val goodsImages: String,
        val goodsList: List<Goods>,
        val goodsName: String,
        val priceOriginal: String,
        val goodsType: String,
        val priceRetail: String,
        val quantity: String,
        val termOfValidity: String,
        val unit: String
    )
}
