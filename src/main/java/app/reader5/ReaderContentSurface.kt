/*
 * Pairs a background colour string with a selection colour string.
 */
package app.reader5

internal data class ReaderContentSurface(
    val backgroundHex: String,
    val selectionHex: String,
)
