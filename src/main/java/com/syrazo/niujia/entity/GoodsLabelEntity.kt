/*
 * Pairs a goods item's two trade-type strings with its list of labels, each label having a name, a
 * description and an id that may be null.
 */
package com.syrazo.niujia.entity

data class GoodsLabelEntity(
    val crossBorderTrade: String,
    val generalTrade: String,
    val labelList: List<Label>
) {
    data class Label(
        val labelDescr: String,
        val labelId: String?,
        val labelName: String
    )
}
