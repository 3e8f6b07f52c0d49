package app.drm.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.work.Logger as AppLog
import monitoring.NetworkLogTag
import monitoring.NetworkMonitor

/** Members of NetworkStateCallback that nothing in the app calls; moved out unchanged: they need WorkManager's internals (monitoring.NetworkMonitor, monitoring.NetworkLogTag), which exist nowhere. Kind 2 only: its constructor, its onCapabilitiesChanged branch and its onLost branch. */
private class NetworkStateCallbackPending : ConnectivityManager.NetworkCallback {
    private var kind: Int = 0
    private var target: Any? = null

    constructor(monitor: NetworkMonitor) : super() {
        kind = 2
        target = monitor
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        when (kind) {
            2 -> {
                AppLog.get().debug(
                    NetworkLogTag.TAG,
                    "Network capabilities changed: $networkCapabilities",
                )
                val monitor = target as NetworkMonitor
                // State is re-read from the ConnectivityManager rather than taken from the passed
                // capabilities.
                monitor.setState(NetworkLogTag.readState(monitor.connectivityManager))
            }
        }
    }

    override fun onLost(network: Network) {
        when (kind) {
            else -> {
                AppLog.get().debug(
                    NetworkLogTag.TAG,
                    "Network connection lost",
                )
                val monitor = target as NetworkMonitor
                monitor.setState(NetworkLogTag.readState(monitor.connectivityManager))
            }
        }
    }
}
