/*
 * Single staff record with exactly the fields of StaffListEntity.Item.
 */
package com.syrazo.niujia.entity

data class StaffResetEntity (
    val id:String,
    val phone:String,
    val pwdPlain:String,
    val realName:String,
    val shopId:String,
    val status:String,
)
