package app.integration

/**
 * Runnable that calls [function] when run (posted to a Handler or handed to an executor).
 * Callers pass a [kind] (0 from PayPalPaymentManager.scheduleDelayed, 1 from ReaderCallbackDispatcher);
 * both kinds run the function the same way.
 */
class CallbackRunnable(@JvmField val kind: Int, @JvmField val function: Function0<*>) : Runnable {
    override fun run() {
        function.invoke()
    }
}
