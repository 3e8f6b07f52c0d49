/*
 * Serializable wrapper for a single coupon count, zero when the field is absent.
 */
package com.pelnetec.talnenia.entity.coupon

import kotlinx.serialization.Serializable

@Serializable
class CouponCountEntity {
    var count: Int = 0
}
