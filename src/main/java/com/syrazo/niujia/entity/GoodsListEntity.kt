/*
 * Models one page of goods whose entries are the nested Item type.
 */
package com.syrazo.niujia.entity

/**
 * Binds BasePageEntity's type parameter to Item.
 */
class GoodsListEntity : BasePageEntity<GoodsListEntity.Item>() {
    /**
     * Every field, including prices and flags, is a non-null String, so numbers and Y/N values
     * stay as text and must be converted before any arithmetic.
     */
    data class Item(
            val commission: String,
            val frontCoverImage: String,
            val goodsImages: String,
            val goodsName: String,
            val id: String,
            val skuId : String,
            val priceRetail : String,
            val sortValue: String,
            val status: String,
            val taxes: String,			//是否免税，Y免税商品，N，非免税商品
            val havePackage: String,
            val haveSpecialOffer: String,
            val priceTax: String,
            val priceTaxForShow: String,	//含佣价（高)
            val wrSpecQuantity: String,
            val tradeType: String
    )
}
