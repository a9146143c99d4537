package com.syrazo.niujia.entity

/**
 * 系统配置实体
 */
data class SystemConfigEntity(
        val serviceTelShop: String,         // 客服电话
        val isShowGrayTheme: Boolean?       // 是否允许变灰
)
