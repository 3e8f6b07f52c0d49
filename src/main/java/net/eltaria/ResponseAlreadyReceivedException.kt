/*
 * Signals a call whose response was already received; the message names the call.
 */
package net.eltaria

class ResponseAlreadyReceivedException(
  call: io.ktor.client.call.HttpClientCall,
) : IllegalStateException() {
  override val message: String = "Response already received: $call"
}
