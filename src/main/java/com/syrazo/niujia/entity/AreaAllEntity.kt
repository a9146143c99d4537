/*
 * Area tree node; childList holds nested areas of the same type and may be null.
 */
package com.syrazo.niujia.entity

data class AreaAllEntity(
    val childList: List<AreaAllEntity>?,
    val code: String,
    val level: Int,
    val name: String,
    val parentCode: String,
    val sapCode: String
){
    /**
     * The text form is only the name, so printing or displaying an area shows just its name.
     */
    override fun toString(): String {
        return  name
    }
}
