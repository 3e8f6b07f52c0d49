/*
 * Start and end progression values for one href, compared by value.
 */
package app.reader5

internal data class ReaderViewportResourceGeometry(
    val href: String,
    val startProgression: Double,
    val endProgression: Double,
)
