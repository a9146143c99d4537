/*
 * Holds one order's detail as immutable values: its goods lines, a single summary block and its
 * shipments, each shipment with its own event log. Only the shipment and log types implement
 * Serializable; the outer type, goods and summary do not.
 */
package com.syrazo.niujia.entity.old

import java.io.Serializable

data class OldOrderDetailEntity(
    val goodsList: List<Goods>,
    val info: Info,
    val shippingInfo: List<ShippingInfo>
) {
    /**
     * One purchased line; quantities and prices arrive as strings, so any arithmetic must parse
     * them first.
     */
    data class Goods(
        val goodsAttr: String,
        val goodsId: String,
        val goodsImg: String,
        val goodsName: String,
        val goodsNumber: String,
        val goodsPrice: String,
        val reNumber: String,
        val recId: String,
        val regId: String,
        val validityDate: String
    )

    /**
     * Order-level summary; orderId is its only numeric field, while amounts, fees and orderStatus
     * stay strings beside their display text.
     */
    data class Info(
        val address: String,
        val cityName: String,
        val consignee: String,
        val createdAtStr: String,
        val dealersName: String,
        val dealersStaffName: String,
        val districtName: String,
        val goodsAmount: String,
        val mobile: String,
        val orderId: Int,
        val orderSn: String,
        val orderStatus: String,
        val orderStatusStr: String,
        val payName: String,
        val payTimeStr: String,
        val provinceName: String,
        val remark: String,
        val separateMoney: String,
        val shippingFee: String,
        val shippingTimeStr: String,
        val taxAmount: String,
        val totalAmount: String
    )

    /**
     * One entry per shipment, each with its own carrier name, tracking number and event log;
     * Serializable so a parcel page can keep its shipment in its arguments.
     */
    data class ShippingInfo(
        val shippingLog: List<ShippingLog>,
        val shippingName: String,
        val trackingNo: String
    ) : Serializable

    /**
     * One tracking event with its text and time string; it must be Serializable because
     * serializing a ShippingInfo also serializes every entry of its log list.
     */
    data class ShippingLog(
        val context: String,
        val timeStr: String
    ) : Serializable
}
