/*
 * Tracks a single current network and calls onChange in three cases: when that network appears,
 * when its link properties change to ones that list DNS servers, and when it first becomes
 * internet-capable and validated. Callbacks for any other network are ignored. Losing the tracked
 * network clears the state without notifying.
 */
package app.util9

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

class NetworkChangeCallback(private val onChange: () -> Any?) : ConnectivityManager.NetworkCallback() {
    private var network: Network? = null
    private var hasInternet = false
    private var linkProperties: LinkProperties? = null

    override fun onAvailable(network: Network) {
        this.network = network
        // A newly available network resets the validated flag and the cached link properties, so
        // later callbacks for it are treated as fresh.
        hasInternet = false
        linkProperties = null
        onChange()
    }

    override fun onLost(network: Network) {
        if (network != this.network) return
        this.network = null
        hasInternet = false
        linkProperties = null
    }

    override fun onLinkPropertiesChanged(network: Network, properties: LinkProperties) {
        // Properties identical to the stored ones are skipped; properties without DNS servers are
        // stored but not reported.
        if (network != this.network || properties == linkProperties) return
        linkProperties = properties
        if (properties.dnsServers.isEmpty()) return

        onChange()
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        if (network != this.network) return
        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // notify only when the network has just become validated
        val becameAvailable = hasInternet && !this.hasInternet
        this.hasInternet = hasInternet
        if (becameAvailable) {
            onChange()
        }
    }
}
