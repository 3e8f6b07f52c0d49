/*
 * Describes one product line in a shopping cart as a kotlinx.serialization class, whose
 * constructor defaults let decoding fill any absent field with zero, an empty value or null.
 */
package com.pelnetec.talnenia.entity.store

import com.pelnetec.talnenia.entity.coupon.CouponEntity
import java.util.ArrayList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys authors, coupons and activities map onto the renamed list properties. Only
 * authorList may be null, while the coupon and activity lists start empty, so callers can iterate
 * them without a null check.
 */
@Serializable
class CartProductEntity(
    var id: Long = 0L,
    var productId: Long = 0L,
    var cover : String = "",
    var title : String = "",
    @SerialName("authors") var authorList: ArrayList<AuthorEntity> ?= null,
    var currency : String = "",         // "USD"
    var putInPrice: Float = 0f,         // 经过活动、优惠券后的最终加购价格
    var priceCNY : Float = 0f,          //书籍的原价 人民币
    var currentPrice : Float = 0f,      //仅考虑当前售价是否打折，美元价格，若是折扣价则注明为折扣价
    var originalPrice : Float = 0f,     //除上述价格外的美元价格
    var discount: Float = 0f,           // 优惠的价格
    var isPurchased: Int = 0,
    var status: Int = 1, //0-deleted, 1-created
    var lastUpdateTime: Long = 0,
    var createTime: Long= 0,
    var publisherId: Long = 0L,
    var publisherName : String = "",
    @SerialName("coupons") var couponsList: ArrayList<CouponEntity> = arrayListOf(),
    @SerialName("activities") var activitiesList: ArrayList<ActivityEntity> = arrayListOf(),
) {
}
