/*
 * Holds a shipment's carrier, tracking number and its list of text-and-time trace events.
 */
package com.syrazo.niujia.entity

/**
 * 物流实体类
 */
data class LogisticsEntity(
    val logisticsCompanyCode: String,
    val logisticsCompanyName: String,
    val traceList: List<Trace>,
    val trackingSn: String,
) {
  data class Trace(
      val content: String,
      val time: String,
  )
}
