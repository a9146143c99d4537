/*
 * Immutable sales summary with order count, amount and quantity totals as strings, plus per-SKU
 * sale entries.
 */
package com.syrazo.niujia.entity

data class SalesInfoEntity(
    val skuSaleRankList: List<GoodsSaleRank>,
    val orderCount: String,
    val saleAmount: String,
    val saleNumber: String
) {
    /**
     * One SKU's amount and quantity, with its id, name and image string.
     */
    data class GoodsSaleRank(
        val saleAmount: String,
        val saleNumber: String,
        val skuId: String,
        val skuImages: String,
        val skuName: String
    )
}
