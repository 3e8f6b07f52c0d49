/*
 * Checks reachability in two stages. A signed POST to the API endpoint must succeed first, and
 * only then is the root of the image server probed with a HEAD request. Both probes wrap an OkHttp
 * enqueue in a cancellable coroutine, so cancelling the coroutine cancels the HTTP call. Only a
 * failed image probe calls the caller's fallback.
 */
package app.util9

import kotlinx.coroutines.suspendCancellableCoroutine
import network.HeadProbeCallback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.EMPTY_REQUEST
import java.util.concurrent.TimeUnit

internal class ImageServerChecker(private val endpointClient: OkHttpClient) {
    // A client of its own for the image probe, with a 5 s timeout.
    private val checkClient: Lazy<OkHttpClient> = lazy { endpointClient.newBuilder().connectTimeout(5000L, TimeUnit.MILLISECONDS).build() }

    suspend fun checkImageServer(
        baseUrl: String,
        imageServerUrl: String,
        onFallback: () -> Unit
    ): Boolean {
        // A failed endpoint probe returns false without calling onFallback.
        if (!probeEndpoint(baseUrl)) return false

        // Root URL of the image server; nothing to probe when the endpoint is not a valid URL.
        val domain = imageServerUrl.toHttpUrlOrNull()
            ?.resolve("/")
            ?.toString()
            ?: return true
        if (probeImageServer(domain)) return true
        // onFallback runs before false is returned, so the caller can switch servers before it
        // acts on the result.
        onFallback()
        return false
    }

    private suspend fun probeEndpoint(url: String): Boolean = suspendCancellableCoroutine { continuation ->
        val call = endpointClient.newCall(
            Request.Builder()
                .post(EMPTY_REQUEST)
                .url(url)
                .header(
                    "X-WS-Sign",
                    "Yd/ZAcPCbsK26F7QjpfJjOPD1GWfPCDQ+hWtZk73O4Jru2GDYY3dvIyCZr+5rGNXmA7v8goRNAeI8mz9KbOpXQbKfF1ZV34qmMauy06K5U0nUWF4ZD/aYA14eTHInzynjX4tidthuU9Ngr6QYa8TdgAkhyn4Yc920m6LQP9MZIE="
                )
                .header("Connection", "close")
                .build()
        )
        // Registered before enqueue, so a cancellation at any point also cancels the in-flight
        // call.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(HttpProbeCallback(continuation))
    }

    private suspend fun probeImageServer(url: String): Boolean = suspendCancellableCoroutine { continuation ->
        val call = checkClient.value.newCall(
            Request.Builder()
                .head()
                .url(url)
                .header("Connection", "close")
                .build()
        )
        continuation.invokeOnCancellation { call.cancel() }
        // The continuation is handed to HeadProbeCallback, which is expected to resume it with the
        // probe result.
        call.enqueue(HeadProbeCallback(continuation))
    }
}
