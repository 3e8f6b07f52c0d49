/*
 * Pairs a user id with a wallet balance; toString prints the id but shows asterisks instead of the
 * balance.
 */
package app.order.entity

import kotlinx.serialization.Serializable

@Serializable
data class WalletBalanceEntity(
    val userId: String,
    val walletBalance: Float
) {
    override fun toString(): String {
        return "WalletBalanceEntity(userId=${userId}, balance=***)"
    }
}
