/*
 * Pairs a user id with its database. An empty or "Anonymous" id accepts only the platform and
 * coupon promotion types.
 */
package account.store

import app.model2.PromoType

data class NotificationScope(
    val userId: String,
    val database: UserDbHelper,
) {
    fun acceptsType(type: Int): Boolean =
        userId.ifEmpty { "Anonymous" } != "Anonymous" || type == PromoType.PLATFORM.type || type == PromoType.COUPON.type
}
