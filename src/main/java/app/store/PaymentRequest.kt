package app.store

data class PaymentRequest(
    val owner: Any?,
    val productIds: List<String>,
    val couponIds: List<String>,
    val activityIds: List<String>,
    val trialCalType: Int,
    val orderId: Long,
    val source: String,
) {
    /**
     * Prints as Request(...), not PaymentRequest(...), with fields in constructor order.
     */
    override fun toString(): String =
        "Request(owner=$owner, productIds=$productIds, couponIds=$couponIds, activityIds=$activityIds, " +
            "trialCalType=$trialCalType, orderId=$orderId, source=$source)"
}
