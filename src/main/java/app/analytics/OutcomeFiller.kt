/*
 * Fills payment event attributes with the order id and the outcome's id.
 */
package app.analytics

import app.holder.MultiHolder

class OutcomeFiller(
    dispatcher: MultiHolder,
    val outcome: PaymentOutcome,
    val orderId: String?,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Unit {
        val attributes = p1 as MutableMap<String, Any?>
        // Both kinds run the same steps, so kind does not change the result.
        when (kind) {
            0 -> {
                // An order_id already in the map is kept, and a null or empty order id is never
                // written.
                if (!orderId.isNullOrEmpty() && !attributes.containsKey("order_id")) {
                    attributes["order_id"] = orderId
                }
                attributes["e_outcome"] = outcome.id
            }
            else -> {
                if (!orderId.isNullOrEmpty() && !attributes.containsKey("order_id")) {
                    attributes["order_id"] = orderId
                }
                attributes["e_outcome"] = outcome.id
            }
        }
    }
}
