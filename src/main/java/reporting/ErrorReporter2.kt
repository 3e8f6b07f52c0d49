package reporting

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import app.network.NetworkType
import netstatus.NetStatusBusHolder
import netstatus.NetType
import app.image.SdkConfig
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request

/**
 * Failure reporting for the API fetchers: a response that could not be read or decoded is logged
 * with its request and body, then the error goes to the SDK's error handler and is thrown on.
 */
object ErrorReporter2 {
    private const val TAG = "ApiFailure"

    /** Logs the failed call's request, status and raw body. */
    @JvmStatic
    fun logFailure(sdk: SdkConfig, response: HttpResponse, body: String) {
        Log.e(TAG, "${sdk.getEnvironmentName()} ${response.request.method.value} ${response.request.url} -> ${response.status.value}: $body")
    }

    /** Hands [e] to the SDK's error handler and rethrows it; it never returns. */
    @JvmStatic
    fun reportFailure(sdk: SdkConfig, e: Exception): Nothing {
        sdk.onApiError(e)
        throw e
    }

    /**
     * The network the device is on now: NONE when there is none, or before the network-status bus
     * has been given the application.
     */
    @JvmStatic
    fun snapshot(): NetworkType {
        val context = NetStatusBusHolder.instance.primary as? Context ?: return NetworkType.NONE
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return when (NetStatusBusHolder.netTypeOf(connectivity)) {
            NetType.WIFI -> NetworkType.WIFI
            NetType.MOBILE -> NetworkType.MOBILE
            else -> NetworkType.NONE
        }
    }
}
