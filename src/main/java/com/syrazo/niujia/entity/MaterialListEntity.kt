/*
 * Extends BasePageEntity with Item as its element type, so that each entry links a material's
 * article and images to its goods and pricing.
 */
package com.syrazo.niujia.entity

/**
 * 素材列表实体类
 */
class MaterialListEntity : BasePageEntity<MaterialListEntity.Item>() {
  /**
   * Prices, stock, tax and commission are all kept as strings; only priceTaxForShow may be null.
   */
  data class Item(
      val articleTitle: String,
      val goodsFrontCoverImage: String,
      val goodsName: String,
      val id: String, // 素材ID
      val imageList: List<String>,
      val keyWord: String,
      val priceOriginal: String, // 原价
      val priceRetail: String,
      val retailGoodsId: String,
      val skuId: String,
      val quantity: String, // 库存
      val taxes: String, // 税费占比
      val priceTaxes: String, // 税费
      val priceTaxForShow: String?, // 展示的含税费的价格
      val commission: String, // 佣金比例
  )
}
