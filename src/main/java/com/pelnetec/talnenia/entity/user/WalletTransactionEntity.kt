/*
 * Serializable record of one wallet transaction; with no @SerialName here, every field keeps its
 * property name as its key.
 */
package com.pelnetec.talnenia.entity.user

import com.pelnetec.talnenia.constants.TransactionType
import kotlinx.serialization.Serializable

@Serializable
data class WalletTransactionEntity(
    val transactionId: Long,
    val transactionType: TransactionType,
    val amount: Float,
    val lastUpdateTime: Long
)

