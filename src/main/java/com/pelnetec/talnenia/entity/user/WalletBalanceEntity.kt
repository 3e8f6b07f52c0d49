/*
 * Serializable record pairing a user id with a balance that is written and read under the key
 * walletBalance, not balance.
 */
package com.pelnetec.talnenia.entity.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WalletBalanceEntity(
    val userId: String,
    @SerialName("walletBalance")
    val balance: Float
)
