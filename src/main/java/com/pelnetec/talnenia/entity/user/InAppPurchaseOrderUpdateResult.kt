/*
 * Serializable result of an order update, pairing a receipt with a balance mapped from the
 * serialized key wallet_balance.
 */
package com.pelnetec.talnenia.entity.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InAppPurchaseOrderUpdateResult(
    val receipt: String,
    @SerialName("wallet_balance")
    val walletBalance: String
)
