/*
 * Carries a goods item's brand, nation flag, images, name, retail prices and package or offer
 * markers. Every field is a non-null string.
 */
package com.syrazo.niujia.entity

data class WxGoodsEntity(
    val brandIconUrl: String,
    val brandName: String,
    val frontCoverImage: String,
    val goodsImages: String,
    val goodsName: String,
    val id: String,
    val nationName: String,
    val havePackage: String,
    val haveSpecialOffer: String,
    val nationalFlagIconUrl: String,
    val priceRetail: String,
    val priceRetailForShow: String,
    val shopQrcodeBase64: String
)
