/*
 * Holds one page of goods reviews by extending BasePageEntity with the nested Item as its element
 * type.
 */
package com.syrazo.niujia.entity

class GoodsCommentListEntity : BasePageEntity<GoodsCommentListEntity.Item>() {
    /**
     * Score is the only numeric field; flags such as isAnonymous and status are kept as strings.
     */
    data class Item(
        val id: String,
        val isAnonymous: String,
        val memberId: String,
        val memberImages: String,
        val memberName: String,
        val createTime: String,
        val orderCode: String,
        val reviewsContent: String,
        val reviewsImages: String,
        val score: Float,
        val shopId: String,
        val shopName: String,
        val skuId: String,
        val skuName: String,
        val status: String
    )
}
