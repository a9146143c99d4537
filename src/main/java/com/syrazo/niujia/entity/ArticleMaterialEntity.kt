/*
 * Immutable material record with a title, description, content, status and images held as one
 * string.
 */
package com.syrazo.niujia.entity

data class ArticleMaterialEntity(
    val contentType: String,
    val id: String,
    val materialContent: String,
    val materialDesc: String,
    val materialImages: String,
    val materialTitle: String,
    val status: String
)
