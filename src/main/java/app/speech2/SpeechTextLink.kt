/*
 * Ties an href to the source text range from start to end.
 */
package app.speech2

data class SpeechTextLink(
    val start: Int,
    val end: Int,
    val href: String,
)
