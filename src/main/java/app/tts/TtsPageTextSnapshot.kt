/*
 * Pairs a page's original text with a version string.
 */
package app.tts

internal data class TtsPageTextSnapshot(
    val originalText: String,
    val version: String
)
