/*
 * Looks up a ContentKind by its wire value, ignoring case.
 */
package app.reader5

import java.util.Locale

internal fun ContentKind.Companion.fromWireValue(value: String): ContentKind? =
    ContentKind.entries.firstOrNull { it.value == value.lowercase(Locale.ROOT) }
