package app.payment

class PaymentOrder(
    val amount: Float,
    val orderId: String,
    val title: String?,
    val cancellable: Boolean,
    val description: String?,
    /** Paid with Google Pay rather than a card in the payment sheet. */
    val isGooglePay: Boolean = false,
) {
    @Volatile
    var status: PaymentStep = PaymentStep.PREPARING

    /**
     * FINISHED is terminal: once reached, every transition fails, including one that expects
     * FINISHED.
     */
    @Synchronized
    fun compareAndSetStatus(expected: PaymentStep, next: PaymentStep): Boolean {
        if (status == PaymentStep.FINISHED) return false
        if (status != expected) return false
        status = next
        return true
    }
}
