/*
 * Value type for a bookmark's place in a resource: href, word offsets with estimated variants,
 * summary and optional page data.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class ReadiumBookmarkPagePosition(
    val href: String,
    val firstWordOffset: Int,
    val lastWordOffset: Int,
    val summary: String,
    val chapterPageNumber: Int?,
    val windowSource: BookmarkWindowSource?,
    val estimatedFirstWordOffset: Int,
    val estimatedLastWordOffset: Int,
)
