/*
 * Holds one shop's registration record as plain data, including its audit status and a three-level
 * area code and name, and implements Serializable so the whole record can be passed as one
 * serialized object.
 */
package com.syrazo.niujia.entity

import java.io.Serializable

/**
 * Only areaCode3 and areaName3 are nullable vars, so the third area level may be absent or filled
 * in later; equals, hashCode and copy cover all fifteen properties.
 */
data class ActivationEntity(val address:String ,
                            val businessLicenseNo:String,
                            val contacts:String,
                            val id:String,
                            val phone:String,
                            val registerAuditStatus:String,
                            val registerAuditStatusDesc:String,
                            val registryNo:String,
                            val areaCode1:String,
                            val areaCode2:String,
                            var areaCode3:String?,
                            val areaName1:String,
                            val areaName2:String,
                            var areaName3:String?,
                            val shopName:String):Serializable
{
}
