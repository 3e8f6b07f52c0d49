package app.util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.pelnetec.talnenia.base.APP

/** Connectivity questions of the screens and the download service. */
object NetworkUtils {

    /** True while the active network can reach the internet; false before the app has a context. */
    @JvmStatic
    fun isConnected(): Boolean {
        val manager = APP.context?.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
