/*
 * Holds a reader position: resource href, progression, page index and page count.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class ReadiumVirtualPagination(
    val href: String,
    val progression: Double,
    val pageIndex: Int,
    val pageCount: Int,
)
