/*
 * Serializable coupon record holding amount, validity window, claim and selection states, and book
 * scope.
 */
package com.pelnetec.talnenia.entity.coupon

import kotlinx.serialization.Serializable

@Serializable
class CouponEntity {
    var couponId: Long = 0
    var couponName: String = ""
    var couponAmount: Float = 0f

    /**
     * Bounds of the validity window; both default to 0.
     */
    var availableStartTime: Long = 0
    var availableEndTime: Long = 0

    var status: Int = CouponStatus.NOT_GET.status      // 状态,0:未领取;1:已领取;2:已失效(前端展示"已使用")
    var selected: Int = 0                   // 状态, 优惠券列表 选中状态标识,-1:不可用;0:未选中;1:选中

    var scope: Int = 0                      // 使用范围:0:所有书籍;1:指定书籍
    /**
     * Stays null unless the payload supplies a list; read alongside scope value 1.
     */
    var productIds: ArrayList<Long>? = null // 指定可以使用的书籍范围
}
