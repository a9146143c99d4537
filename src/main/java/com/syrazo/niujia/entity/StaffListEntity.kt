/*
 * Staff listing built on BasePageEntity, typed with Item rows holding phone, plain password, name,
 * shop and status.
 */
package com.syrazo.niujia.entity

class StaffListEntity: BasePageEntity<StaffListEntity.Item>() {
    data class Item(
        val id:String,
        val phone:String,
        val pwdPlain:String,
        val realName:String,
        val shopId:String,
        val status:String,
    )
}
