/*
 * Holds one bank account record as an immutable data class of non-null strings, so equals,
 * hashCode, copy and toString use every listed field.
 */
package com.syrazo.niujia.entity

/**
 * Unlike AccountListEntity, this class does not implement Serializable.
 */
data class AccountInfoEntity(

    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val id: String,
    val idCardNumber: String,
    val idCardFrontImage: String,
    val idCardBackImage: String,


    val bankCardAuthResult: String,
    val bankCardAuthStatus: String,
    val bankCardAuthFileUrl: String,
    val mobile: String,
    val signMsg: String,
    val signStatus: String,
    val isDefault: String,
    val paymentBankNumber: String,
    val personCardImage: String,


    )
