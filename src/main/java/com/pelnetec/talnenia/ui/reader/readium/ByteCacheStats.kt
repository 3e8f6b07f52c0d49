package com.pelnetec.talnenia.ui.reader.readium

/** Counters of a [ByteLruCache] taken under its lock by [ByteLruCache.snapshot]. */
data class ByteCacheStats(
    val budgetBytes: Int,
    val maxEntryBytes: Int,
    val budgetChapters: Int,
    val totalBytes: Int,
    val entries: Int,
    val hits: Long,
    val misses: Long,
    val puts: Long,
    val rejects: Long,
    val evictions: Long,
) {
    /** Bytes currently held, the same value as [totalBytes]. */
    val bytes: Int get() = totalBytes
}
