/*
 * Immutable per-href reader data: bookmark offsets, note ranges, text lengths, loaded hrefs and
 * bookmark page paths, stamped with a revision number.
 */
package com.pelnetec.talnenia.ui.reader.readium

/**
 * Every map is keyed by href, and each note range is a pair of doubles.
 */
data class ReaderViewportSnapshot(
    val bookmarkOffsetsByHref: Map<String, List<Double>>,
    val noteRangesByHref: Map<String, List<Pair<Double, Double>>>,
    val textLengthsByHref: Map<String, Double>,
    val loadedHrefs: Set<String>,
    val revision: Long,
    val bookmarkPagePathsByHref: Map<String, Map<String, List<Double>>>,
) {
    override fun toString(): String =
        "ReaderViewportDataSnapshot(bookmarkOffsetsByHref=$bookmarkOffsetsByHref" +
            ", noteRangesByHref=$noteRangesByHref, textLengthsByHref=$textLengthsByHref" +
            ", loadedHrefs=$loadedHrefs, revision=$revision" +
            ", bookmarkPagePathsByHref=$bookmarkPagePathsByHref)"
}
