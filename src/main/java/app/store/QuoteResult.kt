package app.store

import com.pelnetec.talnenia.entity.store.PaymentAmountEntity

/**
 * Result of a checkout quote: the amount the server priced for the current request. The order
 * confirm screen keeps it in its CheckoutStateHolder and uses it only while the request's token
 * is still current.
 */
class QuoteResult(val amount: PaymentAmountEntity)
