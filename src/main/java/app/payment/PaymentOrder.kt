package app.payment

internal class PaymentOrder(
    val amount: Float,
    val orderId: String,
    val title: String?,
    val cancellable: Boolean,
    val description: String?,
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
