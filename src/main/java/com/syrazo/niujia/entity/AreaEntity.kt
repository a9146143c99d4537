/*
 * A district as a code and a name; toString gives the name alone, so a picker shows it.
 */
package com.syrazo.niujia.entity

/**
 * 区县：编码和名称；选择器显示 toString，即名称
 */
data class AreaEntity(
    val code: String,
    val name: String
) {
    override fun toString(): String {
        return name
    }
}
