package app.store

import v9.Logger2

/**
 * Error handlers of the order screen's web-purchase verification; kind 4: the check of a restored
 * web-purchase record failed. The failure is only logged; the screen stays as it is.
 */
class VerificationErrorLogger(private val kind: Int) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        when (kind) {
            4 -> Logger2.warn("OrderConfirm", "[ORDER_CONFIRM] verify restored web purchase failed: ${error.javaClass.simpleName}")
            else -> throw IllegalArgumentException("VerificationErrorLogger kind $kind")
        }
    }
}
