package com.syrazo.niujia.entity

/**
 * 证件OCR识别返回的实体
 */
data class OCREntity (
    val legalPersonName: String,
    val shopLicenseName: String,
    val shopLicenseNumber : String
)
