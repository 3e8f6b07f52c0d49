package textutil

import java.util.Locale

/**
 * The text in the form that filters compare: trimmed and lower-cased, or null when nothing is left.
 */
fun String.normalizedOrNull(): String? = trim().lowercase(Locale.ROOT).takeIf { it.isNotEmpty() }
