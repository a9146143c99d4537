package com.syrazo.niujia.entity

/**
 * 素材分类
 */
data class MaterialCategoryEntity(
    val categoryName: String,
    val id: String?,
)
