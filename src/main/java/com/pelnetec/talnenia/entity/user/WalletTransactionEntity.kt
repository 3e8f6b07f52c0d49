package com.pelnetec.talnenia.entity.user

import com.microsoft.clarity.ub.u as WalletTransaction
import com.pelnetec.talnenia.constants.TransactionType
import kotlinx.serialization.Serializable

@Serializable
data class WalletTransactionEntity(
    val transactionId: Long,
    val transactionType: TransactionType,
    val amount: Float,
    val lastUpdateTime: Long
) {
    /**
     * Copies field for field, renaming id to transactionId and lastModifiedDate to lastUpdateTime.
     */
    constructor(walletTransaction: WalletTransaction) : this(
        transactionId = walletTransaction.id,
        transactionType = walletTransaction.transactionType,
        amount = walletTransaction.amount,
        lastUpdateTime = walletTransaction.lastModifiedDate
    )
}
