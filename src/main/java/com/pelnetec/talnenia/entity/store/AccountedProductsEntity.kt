/*
 * Holds one product as decoded by kotlinx.serialization: prices, an optional activity, its
 * coupons, and sub-products of the same type, so nested products can form a tree.
 */
package com.pelnetec.talnenia.entity.store

import com.pelnetec.talnenia.entity.coupon.CouponEntity
import java.util.ArrayList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AccountedProductsEntity {
    var parentProductId: Long = 0
    var productId: Long = 0
    var productType: Int = 0
    var resourceId: String = ""
    var title: String = ""
    var cover: String = ""
    var price: Float = 0F
    var priceCNY: Float = 0F
    var originalPrice: Float = 0F
    var discount: Float = 0F
    var currency: String = ""
    var purchased: Int = 0
    var activityAmount: Float = 0F
    var couponAmount: Float = 0F
    var activity: ActivityEntity? = null
    /**
     * The wire key is "coupons", not the property name.
     */
    @SerialName("coupons")
    var couponsList: ArrayList<CouponEntity> = arrayListOf()
    /**
     * A missing key decodes to an empty list, not null.
     */
    var subProducts: ArrayList<AccountedProductsEntity> = arrayListOf()
}
