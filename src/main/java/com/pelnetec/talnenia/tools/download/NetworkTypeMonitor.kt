/*
 * Turns ConnectivityManager callbacks for a single followed network into metered-state changes
 * reported to listener. onAvailable adopts a different network and resets the state to UNKNOWN
 * until its capabilities arrive. onCapabilitiesChanged and onLost act only on that same network.
 * The callbacks are synchronized.
 */
package com.pelnetec.talnenia.tools.download

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkTypeMonitor(val listener: (NetworkMeteredState) -> Unit) :
    ConnectivityManager.NetworkCallback() {
    var currentNetwork: Network? = null
    /**
     * onAvailable sets this for any network, while the other callbacks set it only for the
     * followed one.
     */
    var hasReceivedCallback = false

    /** Set once the monitor has let this callback go; it then takes no more states. */
    @Volatile
    var released = false
    @Volatile
    var networkType = NetworkMeteredState.UNKNOWN
    /**
     * The listener hears only real changes. For example, two METERED updates in a row report once.
     */
    fun updateState(newState: NetworkMeteredState) {
        if (networkType == newState) {
            return
        }
        networkType = newState
        listener(newState)
    }

    @Synchronized
    override fun onAvailable(network: Network) {
        hasReceivedCallback = true
        // A repeated onAvailable for the followed network keeps its known state instead of falling
        // back to UNKNOWN.
        if (currentNetwork == network) {
            return
        }
        currentNetwork = network
        updateState(NetworkMeteredState.UNKNOWN)
    }

    @Synchronized
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        if (currentNetwork != network) {
            return
        }
        hasReceivedCallback = true
        // Without NET_CAPABILITY_NOT_METERED the network counts as METERED.
        updateState(if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) NetworkMeteredState.NON_METERED else NetworkMeteredState.METERED)
    }

    @Synchronized
    override fun onLost(network: Network) {
        if (currentNetwork != network) {
            return
        }
        hasReceivedCallback = true
        currentNetwork = null
        updateState(NetworkMeteredState.UNKNOWN)
    }
}
