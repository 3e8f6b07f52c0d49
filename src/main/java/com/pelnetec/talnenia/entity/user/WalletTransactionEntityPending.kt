package com.pelnetec.talnenia.entity.user

import com.microsoft.clarity.ub.u as WalletTransaction

/** Members of WalletTransactionEntity that nothing in the app calls; moved out unchanged: they need the database row class com.microsoft.clarity.ub.u, which exists nowhere. */
private class WalletTransactionEntityPending {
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
