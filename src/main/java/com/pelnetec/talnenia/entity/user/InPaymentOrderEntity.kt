/*
 * Mutable serializable payment order whose properties all have defaults, so decoding tolerates
 * absent fields; title and errMsg also accept null.
 */
package com.pelnetec.talnenia.entity.user

import kotlinx.serialization.Serializable

@Serializable
class InPaymentOrderEntity {
    var orderId: Long = 0
    var productId: Long = 0
    var title: String? = ""
    var expiredTime: Long = 0
    var errMsg: String? = ""
}
