/*
 * Serializable payment request body holding an order id, a Float amount and a pay method, with
 * equality, hashing and text built from all three values.
 */
package app.network2

import kotlinx.serialization.Serializable

@Serializable
public class PaymentIntentRequest(
    public val orderId: String,
    public val amount: Float,
    public val payMethod: String) {


    override public fun equals(other: Any?): Boolean {if (this === other) return true
        if (other !is PaymentIntentRequest) {return false }

        if (this.orderId != other.orderId) {return false }

        // compareTo counts NaN as equal to NaN and 0.0f as differing from -0.0f, which matches
        // Float.hashCode used below.
        if (this.amount.compareTo(other.amount) != 0) {return false }

        if (this.payMethod != other.payMethod) {return false }

        return true }
    override public fun hashCode(): Int {var result = orderId.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + payMethod.hashCode()
        return result }

    override public fun toString(): String =
            "PaymentIntentRequest(orderId=" + orderId + ", amount=" + amount + ", payMethod=" + payMethod + ")"

public companion object

}
