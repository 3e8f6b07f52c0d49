package com.pelnetec.talnenia.ui.reader.readium

/**
 * How a bookmark page's word window was found: measured in the rendered page, or estimated from
 * the chapter's text.
 */
internal enum class BookmarkWindowSource(val diagnosticName: String) {
    PROBE("probe"),
    ESTIMATE("estimate"),
}
