/*
 * Holds one employee's profile and order figures, with per-goods totals listed in goodsStatistics.
 */
package com.syrazo.niujia.entity

data class EmployeeInfoEntity(
	val buyOrderCount: String,
	val buySkuCount: String,
	val createTime: String,
	val firstOrderTime: String,
	val goodsStatistics: List<Item>,
	val id: String,
	val latelyOrderTime: String,
	val memberImage: String,
	val nickName: String,
	val orderAmount: String,
	val phone: String
) {

	/**
	 * One goods entry; its counts and amounts are kept as strings, not numbers.
	 */
	data class Item(
		val buyOrderCount: String,
		val buySkuCount: String,
		val goodsAmount: String,
		val goodsName: String
	)
}
