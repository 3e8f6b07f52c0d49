/*
 * One chapter of a publication, with its href, title and canvas size.
 */
package tts2

data class TtsChapterReference(
    val href: String,
    val title: String,
    val canvasWidth: Double,
    val canvasHeight: Double
)
