/*
 * Serializable record of one in-app purchase order; iosTransactionId has a default, so decoding
 * still succeeds when input lacks that field.
 */
package com.pelnetec.talnenia.entity.user

import kotlinx.serialization.Serializable

@Serializable
data class InAppPurchaseOrderEntity(
    val inAppTransactionId: String,
    val iosTransactionId: String = "",
    val inAppProductId: String,
    val productPrice: String,
    val createTime: Long
)
