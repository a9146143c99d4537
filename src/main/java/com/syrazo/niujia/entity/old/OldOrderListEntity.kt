/*
 * Describes one page of orders, where each Item carries its own Goods list and every field except
 * isWithdraw is a string.
 */
package com.syrazo.niujia.entity.old

import com.syrazo.niujia.entity.BasePageEntity

class OldOrderListEntity : BasePageEntity<OldOrderListEntity.Item>() {
    data class Item(
        val createdAtStr: String,
        val goodsList: List<Goods>,
        val haveReturn: String,
        val orderId: String,
        val orderSn: String,
        val orderStatus: String,
        val orderStatusStr: String,
        val isWithdraw: Boolean,
        val separateMoney: String
    )

    /**
     * Goods sits beside Item in the outer class, so outside code names it
     * OldOrderListEntity.Goods; its counts and prices also stay strings.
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
}
