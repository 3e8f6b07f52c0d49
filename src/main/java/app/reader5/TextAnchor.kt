/*
 * Highlighted text with optional text before and after it.
 */
package app.reader5

internal data class TextAnchor(
    val before: String?,
    val highlight: String,
    val after: String?,
)
