/*
 * Logs one line per OkHttp call phase for a single auth request. Each line carries the trace id,
 * the phase name, the milliseconds since creation and optional details. Every callback goes
 * through emitEvent, which logs only while Callbacks.interceptor is still the same object this
 * listener was built with. Replacing or clearing it therefore silences listeners that are already
 * running. Failure callbacks add the exception's class name, and its cause's class name, via
 * describeFailure.
 */
package app.trace

import app.cysatia.Callbacks
import app.logging.EventLogger
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale

class AuthTransportEventListener(
    private val recorder: Function4<*, *, *, *, *>,
    private val traceId: String,
    private val clock: () -> Number,
    private val startNs: Long,
) : EventListener() {
  override fun callStart(call: Call) = emitEvent("call_start") { "" }

  override fun connectStart(
      call: Call,
      inetSocketAddress: InetSocketAddress,
      proxy: Proxy,
  ) = emitEvent("connect_start") { " proxy_type=${proxy.type().name.lowercase(Locale.ROOT)}" }

  override fun dnsStart(call: Call, domainName: String) = emitEvent("dns_start") { "" }

  override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) =
      emitEvent("dns_end") { "" }

  override fun secureConnectStart(call: Call) = emitEvent("tls_start") { "" }

  override fun secureConnectEnd(call: Call, handshake: Handshake?) {
    emitEvent("tls_end") { "" }
  }

  override fun connectEnd(
      call: Call,
      inetSocketAddress: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?,
  ) =
      emitEvent("connect_end") {
        " protocol=${protocol ?: Protocol.HTTP_1_1}"
      }

  override fun connectionAcquired(call: Call, connection: Connection) =
      emitEvent("connection_acquired") { "" }

  override fun requestHeadersStart(call: Call) = emitEvent("request_headers_start") { "" }

  override fun requestHeadersEnd(call: Call, request: Request) =
      emitEvent("request_headers_end") { "" }

  override fun requestBodyStart(call: Call) = emitEvent("request_body_start") { "" }

  override fun requestBodyEnd(call: Call, byteCount: Long) =
      emitEvent("request_body_end") { "" }

  override fun responseHeadersStart(call: Call) = emitEvent("response_headers_start") { "" }

  override fun responseHeadersEnd(call: Call, response: Response) =
      emitEvent("response_headers_end") {
        " status_code=${response.code} protocol=${response.protocol}"
      }

  override fun responseBodyEnd(call: Call, byteCount: Long) =
      emitEvent("response_body_end") { "" }

  override fun callEnd(call: Call) = emitEvent("call_end") { "" }

  override fun callFailed(call: Call, ioe: IOException) =
      emitEvent("call_failed") { describeFailure(ioe) }

  override fun canceled(call: Call) = emitEvent("cancelled") { "" }

  override fun connectFailed(
      call: Call,
      inetSocketAddress: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?,
      ioe: IOException,
  ) =
      emitEvent("connect_failed") { describeFailure(ioe) }

  // Logs only while this listener's recorder is still the active one.
  private fun emitEvent(phase: String, details: () -> String) {
    // The check and the logging share one lock on Callbacks.INSTANCE, so a logged event follows a
    // check that saw its recorder still current. The comparison is by identity, not by equality.
    synchronized(Callbacks.INSTANCE) {
      if (Callbacks.interceptor !== recorder) return
      // Any failure from the clock, details() or the logger is swallowed, so tracing never breaks
      // the call.
      runCatching {
        val tick = clock().toLong()
        // The elapsed time is whole milliseconds, clamped at 0. For example, start 1_000_000_000
        // ns and tick 1_250_400_000 ns give 250.
        val elapsed = (tick - startNs).coerceAtLeast(0) / 1_000_000
        EventLogger.log(
            2,
            "WDAUTH_TRANSPORT trace_id=$traceId phase=$phase elapsed_ms=$elapsed${details()}",
            "AuthAnonymousTransportTrace",
        )
      }
    }
  }

  companion object {
    fun describeFailure(error: IOException): String {
      val builder = StringBuilder()
      // An empty simple name, such as that of an anonymous class, fails the pattern and becomes
      // "unknown". SocketTimeoutException becomes " failure_type=sockettimeoutexception".
      builder.append(" failure_type=").append(error::class.java.simpleName
          .takeIf { it.matches(AuthTraceListenerFactory.IDENTIFIER_PATTERN) }
          ?.lowercase(Locale.ROOT) ?: "unknown")
      // The cause part is added only when a cause exists and its simple name passes the pattern.
      // Otherwise it is left out entirely.
      error.cause
          ?.javaClass
          ?.simpleName
          ?.takeIf { it.matches(AuthTraceListenerFactory.IDENTIFIER_PATTERN) }
          ?.let { builder.append(" failure_cause=").append(it.lowercase(Locale.ROOT)) }
      return builder.toString()
    }
  }
}
