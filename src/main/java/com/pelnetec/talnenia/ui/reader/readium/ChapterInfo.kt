/*
 * Holds a chapter's place in the reading order and converts progression within it to whole-book
 * progression.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class ChapterInfo(
    val sourceHref: String,
    val href: String,
    val index: Int,
    val count: Int,
    val document: PageInfo,
) {
    /**
     * Clamps d to 0..1 first; for example, index 2, count 4 and d 0.5 give 2.5 / 4 = 0.625.
     */
    fun toTotalProgression(d: Double): Double = (index + d.coerceIn(0.0, 1.0)) / count

    override fun toString(): String =
        "Page(sourceHref=$sourceHref, href=$href, index=$index, count=$count, document=$document)"
}
