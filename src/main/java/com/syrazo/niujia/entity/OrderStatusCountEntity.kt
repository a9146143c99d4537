package com.syrazo.niujia.entity

/**
 * 各个状态下的订单数
 */
data class OrderStatusCountEntity(
        val orderCount: Int, // 此状态下的订单数
        val status: String
)
