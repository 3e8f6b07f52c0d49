/*
 * Pairs a payment request with its price quote, printed as Success(...).
 */
package app.store

import entity.store.serializers.PriceQuote

data class PaymentSuccess(val request: PaymentRequest, val quote: PriceQuote) {
    override fun toString(): String = "Success(request=$request, quote=$quote)"
}
