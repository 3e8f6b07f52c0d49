/*
 * Describes a half-open range for one href, with a primary flag and a ShelfDao source.
 */
package app.reader5

internal data class ReaderViewportWindowSlice(
    val href: String,
    val start: Int,
    val endExclusive: Int,
    val isPrimary: Boolean,
    val source: ShelfDao,
)
