package com.pelnetec.talnenia.entity.coupon

/**
 * Status codes run 0 to 4; status is var, so it can be reassigned.
 */
enum class CouponStatus(var status: Int) {
    //未领取
    NOT_GET(0),
    //可使用
    CAN_USE(1),
    //已使用
    USED(2),
    //已过期
    EXPIRED(3),
    //已经用完
    SOLD_OUT(4)
}
