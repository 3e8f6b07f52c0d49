/*
 * Holds a payment quote decoded from JSON: float amounts, a currency, and nullable lists of
 * purchased products, coupons, activities and accounted products, several stored under the keys
 * given by SerialName. Each id getter walks one of those lists and copies its ids into a fresh
 * list, which is empty when the source is null or empty. The transient mode is never serialized,
 * so after decoding it stays 0 until something assigns it.
 */
package com.pelnetec.talnenia.entity.store

import com.pelnetec.talnenia.entity.coupon.CouponEntity
import entity.store.serializers.LinkedPurchasedProductEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class PaymentAmountEntity {
    var actualAmount: Float = 0.0f
    var couponAmount: Float = 0.0f
    var originalPrice: Float = 0.0f
    var purchasedAmount: Float = 0.0f
    var trialCalType: Int = 0
    var currency: String = ""

    /**
     * Defaults to null, so a missing key leaves it null, unlike linkedPurchasedProducts.
     */
    @SerialName("purchasedProducts")
    var purchasedProductList: ArrayList<ProductDetailEntity>? = null

    /** Linked products this quote covers; an absent key decodes as an empty list. */
    var linkedPurchasedProducts: ArrayList<LinkedPurchasedProductEntity> = arrayListOf()

    @SerialName("coupons")
    var couponList: ArrayList<CouponEntity>? = null

    @SerialName(value = "activities")
    var activityEntityList: ArrayList<ActivityEntity>? = null

    var activityAmount: Float = 0.0f

    var accountedProducts: ArrayList<AccountedProductsEntity>? = null

    /** Checkout mode of the request this quote answers (0: the quote's default coupons); not in the JSON. */
    @Transient
    var mode: Int = 0

    /**
     * Keeps list order and duplicates, and returns a new list, so editing the result leaves
     * activityEntityList unchanged.
     */
    fun getActivityIdList(): List<Long> {
        val list = ArrayList<Long>()
        activityEntityList?.let {
            if (it.isNotEmpty()) {
                for (entity in it) {
                    list.add(entity.activityId)
                }
            }
        }

        return list
    }

    fun getCouponIdList(): List<Long> {
        val list = ArrayList<Long>()
        couponList?.let {
            if (it.isNotEmpty()) {
                for (entity in it) {
                    list.add(entity.couponId)
                }
            }
        }

        return list
    }

    fun getProductIdList(): ArrayList<Long> {
        val list = ArrayList<Long>()
        accountedProducts?.let {
            if (it.isNotEmpty()) {
                for (entity in it) {
                    list.add(entity.productId)
                }
            }
        }

        return list
    }
}
