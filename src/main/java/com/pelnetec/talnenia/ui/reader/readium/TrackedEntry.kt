/*
 * Records one tracked entry's identity, size, chapter, pin flag, mutable access sequence and
 * eviction callback.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class TrackedEntry(
    val identity: EntryIdentity,
    val chapterHref: String?,
    val byteSize: Int,
    val honorChapterPins: Boolean,
    var lastAccessSequence: Long,
    val onEvict: () -> Unit
)
