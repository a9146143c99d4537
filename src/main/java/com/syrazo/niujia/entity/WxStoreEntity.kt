/*
 * Carries a shop's name, id, address, phone and QR code, all as non-null strings.
 */
package com.syrazo.niujia.entity

data class WxStoreEntity(val address: String,
                         val phone: String,
                         val qrCodeBase64: String,
                         val shopId: String,
                         val shopName: String,
)
