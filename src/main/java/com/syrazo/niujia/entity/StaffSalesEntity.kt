/*
 * One staff member's identity plus sales figures; every count and amount is held as a String.
 */
package com.syrazo.niujia.entity

data class StaffSalesEntity(
    val id:String,
    val incomeAmount:String,
    val memberCount:String,
    val phone:String,
    val realName:String,
    val saleOrderAmount:String,
    val saleOrderCount:String,
    val saleSkuCount:String,
)
