/*
 * Bridges ConnectivityManager callbacks to a ConnectivityListener. Each capability change sends
 * the current transport list, and a lost network sends null. A listener can therefore tell "no
 * network" (null) apart from "connected over none of the tracked transports" (an empty list).
 */
package app.diagnostics2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.compose.ConnectivityListener

class NetworkCapabilitiesCallback(private val binder: ConnectivityListener, private val statusReader: DeviceStatusReader) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {
        this.binder.invoke(DeviceStatusReader.activeTransports(capabilities))
    }

    override fun onLost(network: Network) {
        this.binder.invoke(null)
    }
}
