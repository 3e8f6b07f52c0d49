package app.analytics

/** Shared function body; [kind] selects which of the actions runs. */
class PaymentSheetVisibilityAction(
    val kind: Int,
    val visible: Boolean,
    val pendingCancelled: Boolean,
) : Function1<Any?, Any?> {

    /**
     * Kind 0 writes both flags into the event map and returns Unit. (Kinds 1 and above, Stripe
     * PaymentSheet's screens, are in PaymentSheetVisibilityActionPending.)
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val map = p1 as MutableMap<String, Any?>
                map["b_was_visible"] = visible
                map["b_pending_cancelled"] = pendingCancelled
            }
        }
        return Unit
    }
}
