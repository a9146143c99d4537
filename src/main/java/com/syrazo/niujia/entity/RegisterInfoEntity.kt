/*
 * Holds one registration record as a value: a three-level area location, bank account details,
 * identity card and shop licence data, and login credentials. It implements Serializable, so the
 * whole record can pass through Java serialization.
 */
package com.syrazo.niujia.entity

import java.io.Serializable

/**
 * No field has a default and no String is nullable, so callers must supply every value. smsCode is
 * the only var and can change after construction.
 */
data class RegisterInfoEntity(
    val address: String,
    val areaCode1: String,
    val areaCode2: String,
    val areaCode3: String,
    val areaName1: String,
    val areaName2: String,
    val areaName3: String,
    val authorizeFileUrl: String,
    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val confirmPassword: String,
    val id: String,
    val idCardBackImage: String,
    val idCardFrontImage: String,
    val idCardNumber: String,
    val inviteCode: String,
    val legalPersonName: String,
    val message: String,
    val password: String,
    val paymentBankNumber: String,
    val personCardImage: String,
    val shopHeaderImg: String,
    val shopInsideImg: String,
    val shopLicenseImg: String,
    val shopLicenseName: String,
    val shopLicenseNumber: String,
    val idCardBackImageBank: String,
    val bankCardAuthFileUrl: String,
    val idCardFrontImageBank: String,
    val idCardNumberBank: String,
    val mobile: String,
    val shopName: String,
    var smsCode: String,
    val contacts: String,
    val status: Int,
    val userName: String
): Serializable {
}
