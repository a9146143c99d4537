/*
 * Holds one staff record as immutable fields, with status as Int.
 */
package com.syrazo.niujia.entity

data class StaffInfoEntity(
    val id: String,
    val phone: String,
    val pwdPlain: String,
    val realName: String,
    val shopId: String,
    val status: Int
)
