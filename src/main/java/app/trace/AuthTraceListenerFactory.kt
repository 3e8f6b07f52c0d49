/*
 * Creates a transport-tracing listener for an OkHttp call, but only for a POST to
 * /auth/token/anonymous on the configured origin, and only while Callbacks.interceptor is set. In
 * every other case, including any failure while inspecting the request, it returns
 * EventListener.NONE.
 */
package app.trace

import app.cysatia.Callbacks
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class AuthTraceListenerFactory(origin: String) : EventListener.Factory {
  private val clock: () -> Number = System::nanoTime
  private val targetUrl: HttpUrl = origin.toHttpUrl()

  override fun create(call: Call): EventListener {
    val delegate = EventListener.NONE
    val recorder = Callbacks.interceptor ?: return delegate
    return runCatching {
      val request = call.request()
      // Because runCatching is inline, this return exits create() directly with the no-op
      // listener.
      if (!request.isAuthTokenRequest()) return delegate
      AuthTransportEventListener(
          recorder = recorder,
          traceId = request.header("X-WS-TraceId").takeIf { it?.matches(UUID_PATTERN) == true }
              ?: "none",
          clock = clock,
          startNs = clock().toLong(),
      )
    }
        .getOrDefault(delegate)
  }

  /**
   * Scheme, host and port must equal the origin's, and the encoded path must match exactly. A
   * query string does not affect the match.
   */
  private fun Request.isAuthTokenRequest(): Boolean =
      method == "POST" &&
          url.scheme == targetUrl.scheme &&
          url.host == targetUrl.host &&
          url.port == targetUrl.port &&
          url.encodedPath == "/auth/token/anonymous"

  companion object {
    @JvmField
    val UUID_PATTERN: Regex =
        Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

    @JvmField
    val IDENTIFIER_PATTERN: Regex = Regex("[A-Za-z_$][A-Za-z0-9_$]{0,63}")
  }
}
