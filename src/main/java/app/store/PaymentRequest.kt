/*
 * Carries an order's owner, product, coupon and activity ids, trial type, order id and source;
 * toString prints it as Request(...).
 */
package app.store

data class PaymentRequest(
    val owner: String,
    val productIds: List<Long>,
    val couponIds: List<Long>,
    val activityIds: List<Long>,
    val trialCalType: Int,
    val orderId: Long,
    val source: String,
) {
    override fun toString(): String =
        "Request(owner=$owner, productIds=$productIds, couponIds=$couponIds, activityIds=$activityIds, " +
            "trialCalType=$trialCalType, orderId=$orderId, source=$source)"
}
