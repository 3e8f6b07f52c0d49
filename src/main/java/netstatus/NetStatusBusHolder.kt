package netstatus

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import common.SubscriberRegistry

/**
 * The network-status bus: once [init] has run with the application, network changes reach the
 * @NetSubscribe methods of the objects in [secondary], on the main thread.
 */
class NetStatusBusHolder {

    /** The application given to [init]; null before. */
    @Volatile
    var primary: Any? = null

    /** The registered subscribers. */
    val secondary: Any = SubscriberRegistry()

    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(application: Application) {
        if (primary != null) return
        primary = application
        val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val registry = secondary as SubscriberRegistry
        registry.current = netTypeOf(connectivity)
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = changed()
            override fun onLost(network: Network) = changed()
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = changed()

            private fun changed() {
                mainHandler.post {
                    val netType = netTypeOf(connectivity)
                    if (netType != registry.current) registry.post(netType)
                }
            }
        })
    }

    companion object {
        @JvmStatic
        val instance: NetStatusBusHolder by lazy { NetStatusBusHolder() }

        fun netTypeOf(connectivity: ConnectivityManager): NetType {
            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork ?: return NetType.NONE)
                ?: return NetType.NONE
            return when {
                // Wired counts with Wi-Fi; any other connected transport counts as mobile.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetType.WIFI
                else -> NetType.MOBILE
            }
        }
    }
}
