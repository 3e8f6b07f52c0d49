/*
 * Serializable record that pairs an order ID with a numeric payment status; the status defaults to
 * -1.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

@Serializable
class OrderPaymentStatusEntity {
    var orderId = ""
    var status = -1
}
