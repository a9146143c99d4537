/*
 * Reports a class as Kotlin when it declares a kotlin.Metadata annotation.
 */
package com.selsaza.kotlin

fun Class<*>.isKotlinClass(): Boolean = this.declaredAnnotations.any { it.annotationClass.qualifiedName == "kotlin.Metadata" }
