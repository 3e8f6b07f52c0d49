/*
 * Presents a slice of text like a match result, cutting the substring from input on every read
 * instead of storing it; the publication profile data class is declared here too.
 */
package app.reader5

/**
 * A span of [input] given by [range] as a half-open `[start, end)` pair.
 */
class TextSpan(
    @JvmField val input: CharSequence,
    @JvmField val range: IntArray,
) {
    @JvmField
    val groupValues: List<String> = object : AbstractList<String>() {
        override val size: Int get() = 1
        override fun get(index: Int): String =
            if (index == 0) lazyRange else throw IndexOutOfBoundsException("index: $index, size: 1")
    }

    /**
     * Range {2, 5} gives 2..4, the same three characters.
     */
    val asIntRange: IntRange get() = range[0] until range[1]
    val lazyRange: String get() = input.substring(range[0], range[1])

    /** The span text, as a match's value. */
    val value: String get() = lazyRange
}

/**
 * Pairs a layout with a separate rendering layout and keys page canvases and page profiles by
 * string.
 */
data class PublicationProfile(
    val layout: BookFormat,
    val textCapability: TextCapability,
    val pageCanvases: Map<String, PageCanvasProfile>,
    val source: CapabilityRiskLevel,
    val renderingLayout: BookFormat,
    val pageProfiles: Map<String, ReaderPageProfile>,
    val usesEpub2FixedLayoutContract: Boolean,
) {
    override fun toString(): String =
        "ReaderPublicationProfile(layout=$layout, textCapability=$textCapability, pageCanvases=$pageCanvases, " +
            "source=$source, renderingLayout=$renderingLayout, pageProfiles=$pageProfiles, " +
            "usesEpub2FixedLayoutContract=$usesEpub2FixedLayoutContract)"
}
