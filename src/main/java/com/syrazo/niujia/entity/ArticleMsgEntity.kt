/*
 * Message record with a title and content, untyped member and shop ID lists, and type, display,
 * time and status fields held as strings.
 */
package com.syrazo.niujia.entity

data class ArticleMsgEntity(
    val id: String,
    val memberIdList: List<Any>,
    val memberType: String,
    val msgContent: String,
    val msgTitle: String,
    val sendType: String,
    val shopIdList: List<Any>,
    val shopType: String,
    val showEmployee: String,
    val showShop: String,
    val showTime: String,
    val status: String,
    val sysType: String
)
