package app.analytics

/** Shared function body; [kind] selects which of the actions runs. */
class WalletMenuAction(
    val theme: Function0<Any?>,
    val background: Function0<Any?>,
    val target: Function0<Any?>,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Kind 0 calls each of the three functions once and stores their current results. (The other
     * kinds, Stripe Link's wallet menu, are in WalletMenuActionPending.)
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val map = p1 as MutableMap<String, Any?>
                map["e_theme"] = theme.invoke()
                map["e_background"] = background.invoke()
                map["e_target"] = target.invoke()
            }
        }
        return Unit
    }
}
