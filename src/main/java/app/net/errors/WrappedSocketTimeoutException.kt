/*
 * A SocketTimeoutException with its own message whose cause always reports the given timeout.
 */
package app.net.errors

import java.net.SocketTimeoutException

internal class WrappedSocketTimeoutException(message: String, private val timeoutCause: SocketTimeoutException) :
    SocketTimeoutException(message) {
  override val cause: Throwable?
    get() = timeoutCause
}
