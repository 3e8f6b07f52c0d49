/*
 * Reads device and app status for diagnostics: the visible home tab, memory use, sign-in state,
 * network availability, thermal level and active network transports. Each reader returns null or
 * false when the value is unavailable or its source fails, so callers need no error handling.
 * activeTransports is static so that the network callback can use it without an instance.
 */
package app.diagnostics2

import android.app.Application
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import com.ralterix.lib.api.NetWorkUtils
import home.HomeTab
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.home.HomeMainActivity

class DeviceStatusReader(private val context: Application) {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * EMPTY (no tab chosen yet) and having no current tab give null.
     */
    fun currentScreen(): String? {
        // The elvis return exits with null when no tab has been set, before the when runs.
        return when (HomeMainActivity.currentTab ?: return null) {
            HomeTab.SHELF -> "bookshelf"
            HomeTab.STORE -> "store"
            HomeTab.MINE -> "account"
            HomeTab.EMPTY -> null
        }
    }

    /**
     * Debug.getPss reports kilobytes. Integer division by 1024 truncates, so 204900 KB gives 200.
     * A non-positive reading is treated as unavailable.
     */
    fun pssMegabytes(): Long? {
        val pss = Debug.getPss()
        if (pss <= 0) return null
        return pss / 1024L
    }

    /** Whether an account is signed in; any failure to reach the SDK reports false. */
    fun loggedIn(): Boolean {
        return runCatching {
            SdkInitializer.requireSdk().account.session.isLoggedIn()
        }.getOrDefault(false)
    }

    /**
     * Whether the device has an active network; any failure reports false.
     */
    fun isEnabled(): Boolean {
        return runCatching {
            NetWorkUtils.isNetworkAvailable()
        }.getOrDefault(false)
    }

    fun thermalState(): String? {
        // PowerManager.currentThermalStatus exists only from Android Q onward, so older devices
        // report null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null
        }
        // Folds the platform levels into four labels. LIGHT and MODERATE both become "fair", and
        // the three highest levels become "critical". A missing PowerManager or an unrecognised
        // status gives null.
        return when (context.getSystemService(PowerManager::class.java)?.currentThermalStatus ?: return null) {
            PowerManager.THERMAL_STATUS_NONE -> "nominal"
            PowerManager.THERMAL_STATUS_LIGHT, PowerManager.THERMAL_STATUS_MODERATE -> "fair"
            PowerManager.THERMAL_STATUS_SEVERE -> "serious"
            PowerManager.THERMAL_STATUS_CRITICAL,
            PowerManager.THERMAL_STATUS_EMERGENCY,
            PowerManager.THERMAL_STATUS_SHUTDOWN -> "critical"
            else -> null
        }
    }

    companion object {
        /**
         * The order of this list fixes the order of activeTransports' result. Transports not
         * listed here are never reported.
         */
        private val TRANSPORTS = listOf(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_CELLULAR)

        /**
         * Returns the listed transports that the capabilities report, in list order. For example,
         * a VPN running over Wi-Fi gives [VPN, WIFI], and a network with none of the four gives an
         * empty list.
         */
        fun activeTransports(capabilities: NetworkCapabilities): ArrayList<Int> {
            val values: ArrayList<Int> = ArrayList()
            for (it in TRANSPORTS) {
                if (capabilities.hasTransport(
                        it
                    )
                ) {
                    values.add(it)
                }
            }
            return values
        }
    }
}
