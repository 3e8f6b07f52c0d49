package com.pelnetec.talnenia.ui.reader.readium

/**
 * Byte- and chapter-budgeted cache of per-chapter entries.
 *
 * Each entry is keyed by its owner plus entry key. Adding an entry under an existing key replaces
 * the existing entry.
 *
 * An entry carries the eviction callback it was added with; evicted callbacks are run OUTSIDE the
 * lock, after it is released.
 */
class BudgetedCache(private val baseBudget: PlaintextCacheBudget) : AutoCloseable {
    constructor() : this(HrefUtils.defaultCacheTier)

    internal val lock = Any()
    private var accessCounter = 0L
    internal var tokenSequence = 0L
    private val entries = LinkedHashMap<EntryIdentity, TrackedEntry>()

    private val budgets = LinkedHashMap<Any, PlaintextCacheBudget>()
    val effectiveBudget: PlaintextCacheBudget
        /** The larger of the base budget and every registered budget, per limit. */
        get() = synchronized(lock) {
            // Each limit is maxed on its own, e.g. base 10 MB/3 chapters with a registered 5 MB/8
            // gives 10 MB/8.
            PlaintextCacheBudget(
                maxOf(baseBudget.maxBytes, budgets.values.maxOfOrNull { it.maxBytes } ?: 0),
                maxOf(baseBudget.maxChapters, budgets.values.maxOfOrNull { it.maxChapters } ?: 0),
            )
        }
    internal var closed = false
        private set
    private val reasonKeys: MutableMap<ReaderTaskKind, Set<String>> = LinkedHashMap()
    internal val pinnedTokens: MutableMap<Any, LeasedPin> = LinkedHashMap()

    /* Fail fast on an empty budget. */
    init {
        // Registered budgets are still empty here, so this checks the base budget alone.
        require(effectiveBudget.maxBytes > 0)
        require(effectiveBudget.maxChapters > 0)
    }

    /** All protected chapter keys: every reason's key set plus the href of every pinned token. */
    private fun collectPinnedKeys(): Set<String> =
        buildSet {
            reasonKeys.values.forEach { addAll(it) }
            pinnedTokens.values.forEach { add(it.href) }
        }

    /**
     * Add (or replace) [entryKey] under [owner] and map it to its chapter href, then enforce the
     * chapter-count and byte budgets. Returns whether the entry is still cached afterwards.
     * After [close] the entry is not admitted and its callback runs immediately.
     */
    fun addEntry(owner: Any, entryKey: String, chapterHref: String?, byteSize: Int, honorChapterPins: Boolean, onEvict: () -> Unit): Boolean {
        require(byteSize >= 0)
        val id = EntryIdentity(owner, entryKey)
        var wasClosed = false
        val runAfter = synchronized(lock) {
            if (closed) {
                wasClosed = true
                // When closed, the caller's own callback is handed back so it runs below, outside
                // the lock.
                return@synchronized listOf(onEvict)
            }
            val path = chapterHref?.let { HrefUtils.getPathFromHref(it) }
            accessCounter += 1
            entries[id] = TrackedEntry(id, path, byteSize, honorChapterPins, accessCounter, onEvict)
            evictOverBudget()
        }
        runAfter.forEach { it() }
        // Checked again because this call's own eviction pass may have dropped the entry, e.g. one
        // larger than maxBytes.
        return !wasClosed && synchronized(lock) { id in entries }
    }

    /** Set (or clear, for an empty set) the protected chapter keys of one [reason], then evict. */
    fun setReasonKeys(reason: ReaderTaskKind, keys: Set<String>) {
        // Normalized the same way as chapterHref in addEntry, so pins and entries compare equal.
        val normalized = keys.mapTo(LinkedHashSet()) { HrefUtils.getPathFromHref(it) }
        val runAfter = synchronized(lock) {
            // Returns from setReasonKeys itself; the synchronized lambda is inline.
            if (closed) return
            if (normalized.isEmpty()) reasonKeys.remove(reason) else reasonKeys[reason] = normalized
            evictOverBudget()
        }
        runAfter.forEach { it() }
    }

    /** Advance recency for [owner]'s [entryKey]. No-op after [close] or for an untracked entry. */
    fun touch(owner: Any, entryKey: String) {
        synchronized(lock) {
            if (closed) return
            // Each touch takes a fresh sequence number, so a higher value always means more recent
            // use.
            entries[EntryIdentity(owner, entryKey)]?.let { accessCounter += 1; it.lastAccessSequence = accessCounter }
        }
    }

    /**
     * Evicts until both budgets hold and returns the callbacks of the evicted entries.
     *
     * While over the chapter budget, the chapter whose most recent access is oldest is evicted with
     * all its entries; chapters with an entry that honors a pin on that chapter are skipped. While
     * over the byte budget, the least recently used entry that is not protected by a pin is evicted.
     */
    private fun evictOverBudget(): MutableList<() -> Unit> {
        val dead = mutableListOf<() -> Unit>()
        // Only distinct non-null chapters count; entries without a chapter never use the chapter
        // budget.
        while (entries.values.mapNotNullTo(LinkedHashSet()) { it.chapterHref }.size > effectiveBudget.maxChapters) {
            val pinned = collectPinnedKeys()
            val victimHref = entries.values
                .filter { it.chapterHref != null }
                .groupBy { it.chapterHref ?: "" }
                .filterNot { (_, variants) ->
                    variants.any { v -> v.honorChapterPins && v.chapterHref in pinned }
                }
                .minByOrNull { (_, variants) -> variants.maxOf { it.lastAccessSequence } }
                ?.key ?: break
            val victims = entries.values.filter { it.chapterHref == victimHref }
            victims.forEach {
                entries.remove(it.identity)
                dead += it.onEvict
            }
        }
        while (true) {
            // Summed as Long so many large entries cannot overflow Int.
            val total = entries.values.sumOf { it.byteSize.toLong() }
            if (total <= effectiveBudget.maxBytes) break
            val pinned = collectPinnedKeys()
            val victim = entries.values
                .filter { !it.honorChapterPins ||
                    it.chapterHref == null || it.chapterHref !in pinned }
                .minByOrNull { it.lastAccessSequence } ?: break
            entries.remove(victim.identity)
            dead += victim.onEvict
        }
        return dead
    }

    /** Drops the pin held under [token], then evicts whatever it kept over budget. */
    fun finishTask(token: Any) {
        val runAfter = synchronized(lock) {
            if (pinnedTokens.remove(token) == null) return
            evictOverBudget()
        }
        runAfter.forEach { it() }
    }

    /** Removes [owner]'s [entryKey] without invoking its eviction callback (the caller destroys it). */
    fun removeEntry(owner: Any, entryKey: String) {
        synchronized(lock) {
            entries.remove(EntryIdentity(owner, entryKey))
        }
    }

    /**
     * One-way shutdown: clears all state and runs every remaining entry's eviction callback. After
     * [close] no entry can be admitted.
     */
    override fun close() {
        val dead: List<() -> Unit>
        synchronized(lock) {
            if (closed) return
            closed = true
            budgets.clear()
            reasonKeys.clear()
            pinnedTokens.clear()
            // Callbacks are gathered before clearing and run after the lock is released.
            dead = entries.values.map { it.onEvict }
            entries.clear()
        }
        dead.forEach { it() }
    }
}
