package com.pelnetec.talnenia.ui.reader.readium

/**
 * Timing of one legacy text read: which [source] served it, its position in the lock queue, how
 * long it waited for the lock, and how long decrypting and parsing took.
 */
data class LegacyTextReadTiming(
    val source: LegacyTextSource,
    val lockQueue: Int,
    val lockWaitMs: Long,
    val decryptMs: Long,
    val parseMs: Long
)
