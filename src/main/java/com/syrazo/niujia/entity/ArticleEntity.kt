/*
 * Immutable article record holding a title, body content, two image fields and type fields.
 */
package com.syrazo.niujia.entity

data class ArticleEntity(
    val content: String,
    val contentType: String,
    val id: String,
    val image1: String,
    val image2: String,
    val sysType: String,
    val title: String
)
