/*
 * Models a paged list of order records: BasePageEntity supplies the paging, with Item as its
 * element type, and each Item carries its Goods lines in goodsList. Every field is a String, so
 * amounts, counts, statuses and times arrive as text and must be parsed before any arithmetic or
 * comparison.
 */
package com.syrazo.niujia.entity.old

import com.syrazo.niujia.entity.BasePageEntity

class OldAfterOrderListEntity : BasePageEntity<OldAfterOrderListEntity.Item>() {
    /**
     * Joins the re-prefixed and reorder fields with the fields of the order they refer to
     * (orderId, orderSn, payment and totals) in one flat record.
     */
    data class Item(
        val createdStr: String,
        val goodsList: MutableList<Goods>,
        val moneyPaid: String,
        val ocreatedStr: String,
        val orderId: String,
        val orderSn: String,
        val orderStatus: String,
        val payName: String,
        val payTimeStr: String,
        val reStatu: String,
        val reStatuStr: String,
        val reType: String,
        val reTypeStr: String,
        val reasonText: String,
        val refuseNote: String,
        val reorderId: String,
        val reorderSn: String,
        val returnAmount: String,
        val totalAmount: String
    )

    /**
     * One goods line of an Item; goodsNumber and reNumber are both text, so comparing them needs
     * numeric parsing first.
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
