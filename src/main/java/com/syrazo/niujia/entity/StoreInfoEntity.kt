/*
 * Holds one store's profile values: all are required Strings except the Boolean isOldSystem and
 * shopLogo, which alone is nullable and can be reassigned after construction.
 */
package com.syrazo.niujia.entity

data class StoreInfoEntity(
    val address: String,
    val bankType: String,
    val bankTypeName: String,
    val id: String,
    val registerInfo: RegisterInfo,
    val service: String,
    var shopLogo: String?,
    val userName: String,
    val isOldSystem: Boolean,
    val shopType: String,
    val shopName: String,
    val employeeId: String,
    val employeeName: String
){

    /**
     * Registration details nested in the store; as a data class, its equality and copy cover all
     * nine fields.
     */
    data class RegisterInfo(
        val contacts: String,
        val idCardBackImage: String,
        val idCardFrontImage: String,
        val idCardNumber: String,
        val personCardImage: String,
        val shopHeaderImg: String,
        val shopInsideImg: String,
        val shopLicenseImg: String,
        val userName: String
    )

}
