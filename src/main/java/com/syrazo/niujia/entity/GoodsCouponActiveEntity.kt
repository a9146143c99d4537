/*
 * Holds coupon and package offers as immutable data forming a tree: the top-level entity carries a
 * list of coupons and a list of package rules, and each package rule carries its own list of
 * goods. Every scalar field is a non-null String, including times, amounts and counts, so any
 * arithmetic or date comparison needs parsing by the caller first.
 */
package com.syrazo.niujia.entity

/**
 * As a data class, equals, hashCode and copy take in both lists, so two entities with equal lists
 * compare equal.
 */
data class GoodsCouponActiveEntity(
    val couponList: List<Coupon>,
    val packageRuleList: List<PackageRule>
){

    /**
     * Nested rather than inner, so a Coupon keeps no reference to an enclosing entity and can be
     * built on its own.
     */
    data class Coupon(
        val actEndTime: String,
        val actStartTime: String,
        val couponName: String,
        val couponRemarks: String,
        val couponType: String,
        val discount: String,
        val discountMoney: String,
        val id: String,
        val limitNumber: String,
        val memberLimitNumber: String,
        val memberOwnCouponId: String,
        val memberType: String,
        val orderMoneyMin: String,
        val sendType: String,
        val shopType: String,
        val status: String,
        val useEndTime: String,
        val useStartTime: String,
        val useTimeDays: String,
        val userTimeType: String
    )

    /**
     * goodsList is the only field here that is not a String, so equality of two rules also
     * compares their goods element by element.
     */
    data class PackageRule(
        val actEndTime: String,
        val actName: String,
        val actStartTime: String,
        val allowUseCoupon: String,
        val buyCountLimit: String,
        val buyCountLower: String,
        val buyCountStep: String,
        val details: String,
        val errorMsg: String,
        val freightTemplateId: String,
        val frontCoverImage: String,
        val goodsList: List<Goods>,
        val packageDiscount: String,
        val packageId: String,
        val packageName: String,
        val packageRuleId: String,
        val pricePackage: String,
        val taxesType: String
    )

    /**
     * All five fields are Strings, so counts and prices compare as text, not as numbers: "10"
     * sorts before "9".
     */
    data class Goods(
        val goodsCount: String,
        val packageDiscount: String,
        val priceOriginal: String,
        val retailGoodsId: String,
        val skuId: String
    )
}
