/*
 * Holds a nonce and expiry; toString returns fixed text, never either value.
 */
package app.integrity

class SsoCapability(val nonce: String, placeholder: String?, val expiry: Long) {
  override fun toString(): String = "SsoCapability(redacted)"
}
