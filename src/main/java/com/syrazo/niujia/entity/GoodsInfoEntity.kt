/*
 * Holds one product's details as immutable data classes: the outer class carries the product's own
 * fields, a list of reviews, a list of attribute groups each holding its Spec entries, and an
 * optional special offer. There is no logic; equality, hashing, copy and destructuring come from
 * the data modifier and cover every constructor property.
 */
package com.syrazo.niujia.entity

/**
 * Only goodsReviewList and specialOfferInfo can be null, so callers must handle their absence.
 * attrList can be empty but not null. Prices are Strings while taxes is a Double.
 */
data class GoodsInfoEntity(
    val brandIconUrl: String,
    val brandName: String,
    val frontCoverImage: String,
    val buyCountLower: Int,
    val buyCountLimit: Int,
    val buyCountStep: Int,
    val goodsDetail: String,
    val goodsId: String,
    val batchSpecId: String,
    val goodsImages: String,
    val goodsName: String,
    val goodsReviewList: List<GoodsReview>?,
    val inventoryNumber: Int,
    val offSale: String,
    val nationName: String,
    val nationalFlagIconUrl: String,
    val priceOriginal: String,
    val priceRetail: String,
    val priceRetailForShow: String,
    val serviceTelMember: String,
    val attrList: List<Attr>,
    val specialOfferInfo: SpecialOffer?,
    val status: String,
    val taxes: Double,
    val skuId: String,
    val quantity: String,
    val tradeType: String,
) {
    data class GoodsReview(
        val id: String,
        val isAnonymous: String,
        val memberId: String,
        val memberName: String,
        val memberImages: String,
        val orderCode: String,
        val reviewsContent: String,
        val reviewsImages: String,
        val score: Float,
        val shopId: String,
        val shopName: String,
        val skuId: String,
        val skuName: String,
        val status: String,
    )

    /**
     * Both times and the special price are Strings, so parsing them is up to the caller.
     */
    data class SpecialOffer(
        val actEndTime: String,
        val actId: String,
        val actName: String,
        val actStartTime: String,
        val allowUseCoupon: String,
        val priceSpecialOffer: String,
        val retailGoodsId: String,
    ) {
    }

    data class Attr(
        val attrNames: String,
        val skuList: List<Spec>,
    )

    /**
     * Unlike the outer class, quantity here is an Int and taxes is a String.
     */
    data class Spec(
        val attrNames: String,
        val goodsId: String,
        val goodsImages: String,
        val goodsName: String,
        val isCurrent: String,
        val priceRetail: String,
        val batchSpecId: String,
        val quantity: Int,
        val specName: String,
        val specUnit: String,
        val taxes: String,
        val label: String,
        val termOfValidity: String, //保质期
    ) {
    }
}
