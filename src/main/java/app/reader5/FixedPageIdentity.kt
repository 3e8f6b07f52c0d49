/*
 * Data class keying a fixed-page render; equality compares all four fields.
 */
package app.reader5

internal data class FixedPageIdentity(
    val href: String,
    val generation: Long,
    val width: Int,
    val height: Int,
) {
    override fun toString(): String =
        "FixedPageRenderIdentity(href=$href, generation=$generation, width=$width, height=$height)"
}
