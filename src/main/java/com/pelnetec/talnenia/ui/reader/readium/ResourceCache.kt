package com.pelnetec.talnenia.ui.reader.readium

import java.util.LinkedHashMap

/**
 * Cache of string values keyed by href whose size budget is tracked by a shared [BudgetedCache].
 * Removing an entry clears its value and notifies the eviction listener.
 */
internal class ResourceCache(
    val registry: BudgetedCache,
    private val evictionListener: (String) -> Unit,
) : AutoCloseable {
    val lock = Any()
    val entries: MutableMap<String, CacheEntry> = LinkedHashMap()
    var closed = false
        private set

    operator fun contains(href: String): Boolean = synchronized(lock) { href in entries }

    fun get(href: String): LookupResult {
        val entry = synchronized(lock) { entries[href] }
        if (entry != null) {
            registry.touch(this, href)
        }
        return LookupResult(entry != null, entry?.value)
    }

    fun put(overheadBytes: Int, href: String, value: String?): Boolean {
        val estimatedBytes = weigh(overheadBytes, value)
        val entry = CacheEntry().apply {
            this.value = value
            this.estimatedBytes = estimatedBytes
        }
        synchronized(lock) {
            if (closed) return false
            // The entry is stored before registering, so the eviction callback passed to the
            // registry can find and remove it.
            entries[href] = entry
        }
        val added = registry.addEntry(this, href, href, entry.estimatedBytes, true) { remove(href) }
        // Registration counts only if the cache is still open and this same entry is still stored;
        // otherwise the registry entry and this stored entry are dropped and false is returned.
        val finalized = added && synchronized(lock) { !closed && entries[href] === entry }
        if (!finalized) {
            synchronized(lock) { if (entries[href] === entry) entries.remove(href) }
            registry.removeEntry(this, href)
        }
        return finalized
    }

    fun remove(href: String) {
        // An unknown href is a no-op, so the listener fires only for entries actually removed.
        val entry = synchronized(lock) { entries.remove(href) } ?: return
        entry.value = null
        evictionListener.invoke(href)
    }

    override fun close() {
        val keys = synchronized(lock) {
            if (closed) return
            closed = true
            // Keys are copied and the map cleared under the lock; registry and listener calls run
            // outside it.
            entries.keys.toList().also { entries.clear() }
        }
        keys.forEach { key ->
            registry.removeEntry(this, key)
            evictionListener.invoke(key)
        }
    }

    companion object {
        /**
         * Negative overhead counts as 0 and each char as 2 bytes, summed in Long and clamped to
         * 1..Int.MAX_VALUE; overhead 100 with "abc" gives 106, overhead 0 with null gives 1.
         */
        fun weigh(overheadBytes: Int, value: String?): Int =
            ((if (overheadBytes < 0) 0L else overheadBytes.toLong()) + (value?.length?.toLong() ?: 0L) * 2L)
                .coerceIn(1L, Int.MAX_VALUE.toLong())
                .toInt()
    }
}
