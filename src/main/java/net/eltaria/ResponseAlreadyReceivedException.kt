package net.eltaria

class ResponseAlreadyReceivedException(
  call: HttpCall,
) : IllegalStateException() {
  /**
   * The message embeds the call's toString output.
   */
  override val message: String = "Response already received: $call"
}
