package com.pelnetec.talnenia.diagnostics.events

/**
 * Diagnostics records of the store's checkout screen.
 */
object StoreCheckoutDiagnostics {
    /**
     * The checkout a diagnostics span belongs to: its purchase source, the order id (null before
     * an order exists), and how many products and coupons it holds.
     */
    data class Checkout(
        val purchaseSource: String,
        val orderId: Long?,
        val productCount: Int,
        val couponCount: Int,
    )
}
