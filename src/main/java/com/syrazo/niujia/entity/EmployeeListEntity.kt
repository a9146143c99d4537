/*
 * Describes a page of employee rows by binding Item as BasePageEntity's type argument.
 */
package com.syrazo.niujia.entity

class EmployeeListEntity : BasePageEntity<EmployeeListEntity.Item>() {

	/**
	 * buySkuCount alone is an Int; every other field is a String.
	 */
	data class Item(
		val buySkuCount: Int,
		val createTime: String,
		val endDate: String,
		val id: String,
		val key: String,
		val latelyOrderTime: String,
		val memberImage: String,
		val nickName: String,
		val pageCurrent: String,
		val pageSize: String,
		val phone: String,
		val startDate: String,
		val timeScope: String
	)
}
