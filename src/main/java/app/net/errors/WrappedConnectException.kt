/*
 * A ConnectException with a custom message whose cause always reports the given socket timeout.
 */
package app.net.errors

import java.net.ConnectException
import java.net.SocketTimeoutException

internal class WrappedConnectException(message: String, private val timeoutCause: SocketTimeoutException) :
    ConnectException(message) {
  override val cause: Throwable?
    get() = timeoutCause
}
