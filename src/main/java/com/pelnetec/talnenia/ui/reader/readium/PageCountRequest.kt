/*
 * Holds the inputs for a page count of one file: its reading order, a chapter count and optional
 * character counts already known.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class PageCountRequest(
    val fileId: String,
    val pageInfoIndex: Int,
    val readingOrder: List<direction.ChapterItem>,
    val pageCountChapterCount: Int,
    val existingCharCounts: IntArray?,
) {
    /**
     * Written out because an IntArray prints its identity, not its elements; contentToString lists
     * the values and prints "null" when no counts exist.
     */
    override fun toString(): String =
        "Request(fileId=$fileId, pageInfoIndex=$pageInfoIndex, readingOrder=$readingOrder" +
            ", pageCountChapterCount=$pageCountChapterCount" +
            ", existingCharCounts=${existingCharCounts.contentToString()})"
}
