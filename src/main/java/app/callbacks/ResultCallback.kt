package app.callbacks

/** Receives the order detail once a payment has been confirmed. */
fun interface ResultCallback {
    fun invoke(detail: String)
}
