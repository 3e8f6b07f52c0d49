package app.compose

/**
 * Told the active network transports (NetworkCapabilities.TRANSPORT_* values) on every change, and
 * null when the network is lost.
 */
fun interface ConnectivityListener {
    fun invoke(transports: List<Int>?)
}
