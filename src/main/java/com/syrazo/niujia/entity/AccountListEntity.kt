/*
 * Holds one bank account entry as an immutable data class of non-null strings.
 */
package com.syrazo.niujia.entity

import java.io.Serializable

/**
 * Serializable, so instances can go through Java object streams; every field is a String, which is
 * itself serializable.
 */
data class AccountListEntity(

    val bankAccountCode: String,
    val bankAccountName: String,
    val bankName: String,
    val bankType: String,
    val id: String,
    val idCardNumber: String,
    val isDefault: String,
    val bankCardAuthFileUrl: String,
    val bankCardAuthResult: String,
    val bankCardAuthStatus: String,
    val signStatus: String,
    val signMsg: String,
    val paymentBankNumber: String,
    val personCardImage: String,
) : Serializable
