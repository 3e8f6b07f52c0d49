/*
 * Runs the request unchanged. An NPE with a specific message, thrown from
 * SocksSocketImpl.privilegedConnect, is turned into an IOException; any other exception is
 * rethrown as is.
 */
package app.trace

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal object SocksConnectInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    try {
      return chain.proceed(chain.request())
    } catch (error: NullPointerException) {
      // Both the exact message and a stack frame from that method must match. Any other
      // NullPointerException passes through untouched.
      if (error.message == "throw with null exception" &&
          error.stackTrace.any {
            it.className == "java.net.SocksSocketImpl" && it.methodName == "privilegedConnect"
          }) {
        // The NPE is kept as the cause, so its stack trace stays available.
        throw IOException("Android 7 SOCKS connect failed", error)
      }
      throw error
    }
  }
}
