/*
 * Stores byte bodies by string key in an access-ordered map under the object lock, keeping a
 * running byte total and hit, miss, put, reject and eviction counters. put copies the input, swaps
 * it in under the lock, then asks the BudgetedCache policy to admit it, handing the policy a
 * callback that removes and zeroes the key's current bytes. Replaced, rejected and removed arrays
 * are zero-filled before onEvict sees them. close empties the map once and clears each key from
 * the policy.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.util.LinkedHashMap

/**
 * 带单条字节上限的 LRU 字节缓存。
 *
 * - 所有读写在对象监视锁内完成。
 * - LinkedHashMap accessOrder 自带 LRU 顺序（get 提顺序、put 置尾）。
 * - put 遇到为空或超过上限的 body 直接拒绝（不清空已有缓存）。
 * - get 返回 copy；淘汰时先归零字节再交给 onEvict；关闭后 put 拒绝。
 *
 * @param maxSize 单条 body 的字节上限。
 * @param policy 容量策略；传 null 时按默认预算创建。
 * @param copyOnRead 透传给容量策略的开关。
 */
class ByteLruCache(
    private val maxSize: Int = 2 * 1024 * 1024,
    policy: BudgetedCache? = null,
    private val copyOnRead: Boolean = true,
) : AutoCloseable {
    /**
     * Sum of the lengths of all arrays in entries; lowered on replace, policy-driven removal and
     * close.
     */
    internal var currentSize = 0
    private var hits: Long = 0
    private var misses: Long = 0
    private var puts: Long = 0
    private var rejects: Long = 0
    internal var evictions: Long = 0
    private var closed = false

    private val onEvict: (ByteArray) -> Unit = { }
    private val policy: BudgetedCache = policy ?: BudgetedCache()

    /**
     * accessOrder true: each get or put moves the key to the tail, so iteration runs
     * least-recently-used first.
     */
    internal val entries: LinkedHashMap<String, ByteArray> = LinkedHashMap(16, 0.75f, true)

    /**
     * Only a hit calls policy.touch; the caller always gets a copy, so later zeroing of the stored
     * array does not reach it.
     */
    @Synchronized
    operator fun get(key: String): ByteArray? =
        entries[key]?.also { hits += 1; policy.touch(this, key) }?.copyOf() ?: run { misses += 1; null }

    /**
     * 写入一条 body；容量策略接纳且写入后该 key 仍指向本次字节时返回 true，
     * 否则从策略中移除该 key 并返回 false。
     */
    fun put(value: ByteArray, key: String, expectedKey: String?): Boolean {
        // With the default maxSize, a 2,097,152-byte body passes and 2,097,153 bytes is rejected;
        // an empty body is rejected too.
        if (value.size <= 0 || value.size > maxSize) {
            synchronized(this) {
                rejects += 1
            }
            return false
        }
        val bytes = value.copyOf(value.size)
        var replaced: ByteArray? = null
        val rejected = synchronized(this) {
            if (closed) {
                true
            } else {
                // Removing first lets currentSize drop the old length: replacing 100 bytes with
                // 150 bytes raises it by 50.
                val previous = entries.remove(key)
                if (previous != null) {
                    currentSize -= previous.size
                    replaced = previous
                }
                entries[key] = bytes
                currentSize += bytes.size
                puts += 1
                false
            }
        }
        // 关闭后丢弃本次写入的新字节
        if (rejected) {
            bytes.fill(0)
            onEvict(bytes)
            return false
        }
        replaced?.let {
            it.fill(0)
            onEvict(it)
        }
        // The lambda removes whatever array the key holds at call time, counts an eviction and
        // zeroes it outside the lock.
        val written = if (policy.addEntry(this, key, expectedKey, bytes.size, copyOnRead) {
                val removed = synchronized(this) {
                    entries.remove(key)?.also {
                        currentSize -= it.size
                        evictions += 1
                    }
                }
                if (removed != null) {
                    evict(removed)
                }
            }) {
            // Identity check: a later put on the same key or a close before this point makes the
            // result false.
            synchronized(this) { !closed && entries[key] === bytes }
        } else {
            false
        }
        // Any failed write, whether refused by the policy or overtaken, also drops the key from
        // the policy.
        if (!written) {
            policy.removeEntry(this, key)
        }
        return written
    }

    @Synchronized
    fun snapshot(): ByteCacheStats = ByteCacheStats(
        policy.effectiveBudget.maxBytes,
        maxSize,
        policy.effectiveBudget.maxChapters,
        currentSize,
        entries.size,
        hits,
        misses,
        puts,
        rejects,
        evictions,
    )

    /**
     * Entries are collected and cleared under the lock; policy removal and zeroing run outside it,
     * and a second close returns at once.
     */
    override fun close() {
        val evitcedEntries: List<Pair<String, ByteArray>>
        synchronized(this) {
            if (closed) return
            closed = true
            evitcedEntries = entries.toList()
            entries.clear()
            currentSize = 0
        }
        evitcedEntries.forEach { (key, value) ->
            policy.removeEntry(this, key)
            evict(value)
        }
    }

    fun evict(value: ByteArray) {
        // 在交给 onEvict 之前同步归零，避免 ByteArray 残留明文
        value.fill(0)
        onEvict(value)
    }
}
