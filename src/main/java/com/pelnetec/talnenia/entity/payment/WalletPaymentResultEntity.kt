/*
 * Immutable data class carrying one Long order id, compared by value.
 */
package com.pelnetec.talnenia.entity.payment

data class WalletPaymentResultEntity(
    val orderId: Long,
)
