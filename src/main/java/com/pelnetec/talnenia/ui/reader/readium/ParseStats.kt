package com.pelnetec.talnenia.ui.reader.readium

/**
 * Volume of one publication profile scan: pages parsed, characters parsed in all, and the most
 * characters found on one page. The no-argument form is an all-zero volume.
 */
data class ParseStats(
    val parsedPages: Int = 0,
    val parsedChars: Long = 0L,
    val maxPageChars: Int = 0,
)
