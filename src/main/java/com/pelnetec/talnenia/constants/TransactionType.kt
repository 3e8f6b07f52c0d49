package com.pelnetec.talnenia.constants

import kotlinx.serialization.Serializable

/**
 * The kind of one wallet transaction (WalletTransactionEntity.transactionType). The local table
 * stores its ordinal (PurchaseLoadCoroutine), so new kinds go at the end.
 */
@Serializable
enum class TransactionType {
    //充值
    RECHARGE,
    //购买
    PURCHASE,
    //退款
    REFUND
}
