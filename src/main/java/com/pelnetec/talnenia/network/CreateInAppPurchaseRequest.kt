/*
 * Serializable in-app purchase body; transactionId and productId are sent under the JSON keys
 * inAppTransactionId and inAppProductId.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateInAppPurchaseRequest (
    @SerialName("inAppTransactionId")
    val transactionId : String = "",
    @SerialName("inAppProductId")
    val productId: String,
    val productPrice: String,
)
