/*
 * Holds a checkout's source, optional order id and counts, and prints them under the shorter label
 * Checkout.
 */
package app.analytics

data class CheckoutInfo constructor(
    val source: String,
    val orderId: Long?,
    val productCount: Int,
    val couponCount: Int,
) {
    override fun toString(): String =
        "Checkout(source=$source, orderId=$orderId, productCount=$productCount, couponCount=$couponCount)"
}
