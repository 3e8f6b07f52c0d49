/*
 * Holds diagnostic counts and page positions for one text search; every number defaults to -1, and
 * startsWhitespace defaults to null, when unset.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class TextSearchResult(
    val status: DiagnosticStatus,
    val exactCount: Int = -1,
    val prefixCount: Int = -1,
    val firstRectPage: Int = -1,
    val bboxPage: Int = -1,
    val rectCount: Int = -1,
    val startsWhitespace: Boolean? = null,
    val scrollPage: Int = -1,
    val pageWidth: Int = -1,
) {
    /**
     * Prints under the short name Result.
     */
    override fun toString(): String =
        "Result(status=$status, exactCount=$exactCount, prefixCount=$prefixCount, firstRectPage=$firstRectPage, " +
            "bboxPage=$bboxPage, rectCount=$rectCount, startsWhitespace=$startsWhitespace, scrollPage=$scrollPage, " +
            "pageWidth=$pageWidth)"
}
