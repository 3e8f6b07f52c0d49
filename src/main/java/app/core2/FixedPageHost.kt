package app.core2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.diagnostics2.AppStateTracker
import app.diagnostics2.DiagnosticsController
import app.diagnostics2.StateRecordLambda

/**
 * The diagnostics tracker's network callback (kind 1, the only kind built): each change of the
 * default network is handed, as a type name, to the tracker on the main thread. A result that
 * arrives after the tracker's generation moved on is dropped there.
 */
class FixedPageHost(val kind: Int, val tracker: AppStateTracker) : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        report(
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        )
    }

    override fun onLost(network: Network) {
        report("none")
    }

    private fun report(type: String) {
        val generation = tracker.generation
        DiagnosticsController.mainHandler.value.post { StateRecordLambda(tracker, generation, 0).invoke(type) }
    }
}
