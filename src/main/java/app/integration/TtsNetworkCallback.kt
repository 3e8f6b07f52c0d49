/*
 * Follows the default network and forwards each availability change to the listener. Capability
 * and loss reports count only for the network last seen in onAvailable, and a capability report
 * that repeats the stored value is dropped. Once active is false, every callback is ignored.
 */
package app.integration

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import v9.Logger2 as Logger

class TtsNetworkCallback(
    val listener: (Boolean) -> Unit,
) : ConnectivityManager.NetworkCallback() {
    @Volatile
    var available: Boolean? = null

    var network: Network? = null

    /** 注销前置为 false，之后到达的回调不再通知 */
    @Volatile
    var active = true

    @Synchronized
    override fun onAvailable(network: Network) {
        if (!active) return
        this.network = network
        notifyAvailability(source = "available", value = true)
    }

    @Synchronized
    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities,
    ) {
        if (!active || this.network != network) return
        val value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Only a change of the INTERNET capability is forwarded.
        if (available != value) {
            notifyAvailability(source = "capabilities", value = value)
        }
    }

    @Synchronized
    override fun onLost(network: Network) {
        if (!active || this.network != network) return
        this.network = null
        notifyAvailability(source = "lost", value = false)
    }

    fun notifyAvailability(source: String, value: Boolean) {
        available = value
        Logger.info("TtsFallbackEnvironment", "默认网络变化: available=$value, source=$source")
        listener(value)
    }
}
