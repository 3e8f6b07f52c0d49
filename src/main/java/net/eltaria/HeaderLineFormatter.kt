/*
 * Turns a name and value pair into one "name: value" line ending in a newline, with one shared
 * instance held in the companion.
 */
package net.eltaria

import kotlin.jvm.internal.Lambda

class HeaderLineFormatter : Lambda<String>(1), (Pair<String, String>) -> String {
  override fun invoke(header: Pair<String, String>): String {
    val (name, value) = header
    return "$name: $value\n"
  }

  companion object {
    val formatter = HeaderLineFormatter()
  }
}
