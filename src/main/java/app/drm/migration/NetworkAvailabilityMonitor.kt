/*
 * Tracks one network from connectivity callbacks and reports whether it is unmetered. onAvailable
 * records the network, and onCapabilitiesChanged for that same network sets the flag from
 * NOT_METERED. onLost clears it and reports false. The listener fires only on a change, the
 * callbacks are synchronized, and available is volatile for readers.
 */
package app.drm.migration

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkAvailabilityMonitor(
    private val callback: (Boolean) -> Unit
) : ConnectivityManager.NetworkCallback() {

    private var network: Network? = null

    @Volatile
    var available = false
        private set

    @Synchronized
    override fun onAvailable(network: Network) {
        this.network = network
        // A newly available network counts as unavailable until its capabilities arrive.
        notifyAvailability(false)
    }

    @Synchronized
    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {
        if (this.network == network) {
            notifyAvailability(
                capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_NOT_METERED
                )
            )
        }
    }

    @Synchronized
    override fun onLost(network: Network) {
        if (this.network != network) {
            return
        }
        this.network = null
        notifyAvailability(false)
    }

    private fun notifyAvailability(value: Boolean) {
        if (available == value) {
            return
        }
        available = value
        // Exceptions from the listener are swallowed, and the flag has already been updated before
        // the call.
        runCatching {
            callback(value)
        }
    }
}
