/*
 * Looks up Throwable.addSuppressed reflectively each time it is invoked, and returns null if the
 * lookup throws anything.
 */
package app.io.packet

import java.lang.reflect.Method

internal object AddSuppressedLookup : () -> Method? {
  override fun invoke(): Method? =
      try {
        Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
      } catch (_: Throwable) {
        null
      }
}
