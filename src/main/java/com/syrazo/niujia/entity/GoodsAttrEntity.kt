/*
 * Declares GoodsAttrEntity as an empty class with no fields or methods.
 */
package com.syrazo.niujia.entity

class GoodsAttrEntity {
}
