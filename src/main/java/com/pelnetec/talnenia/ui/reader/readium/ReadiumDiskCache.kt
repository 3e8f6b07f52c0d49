/*
 * Keeps five untyped slots that each method casts to the shape it needs, so one instance serves
 * either href navigation in a ViewPager or a timed suspend search. For navigation, keyFactory is
 * the reading-order list, cacheDirectory a pager supplier, entries a handler that may take over
 * the page select, store the pending page index and accumulatedSize a generation counter. For
 * searching, keyFactory supplies candidates, cacheDirectory maps them, entries checks them, store
 * is the retry step and accumulatedSize the timeout in milliseconds. The slots must hold the
 * matching shapes before a call, or the casts throw ClassCastException.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.util.Log
import androidx.viewpager.widget.ViewPager
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull

class ReadiumDiskCache {
    @JvmField
    var keyFactory: Any? = null

    @JvmField
    var cacheDirectory: Any? = null

    /**
     * navigateToHref raises this value on each call and uses it as that call's generation.
     * runWithTimeout reads the same value as its timeout.
     */
    @JvmField
    var accumulatedSize = 0L

    @JvmField
    var entries: Any? = null

    /**
     * Holds the page index whose select was handed over and is still pending. navigateToHref
     * clears it first and sets it again only while the handler accepts.
     */
    @JvmField
    var store: Any? = null

    constructor(
        url: String,
        cacheDirectory: File?,
        accumulatedSize: Long,
        entries: String?,
        store: Map<*, *>?
    ) {
        this.keyFactory = url
        this.cacheDirectory = cacheDirectory
        this.accumulatedSize = accumulatedSize
        this.entries = entries
        this.store = store
    }

    constructor()

    /** The navigation role's names for [keyFactory], [cacheDirectory] and [entries]. */
    @Suppress("UNCHECKED_CAST")
    var readingOrder: List<String>?
        get() = keyFactory as List<String>?
        set(value) { keyFactory = value }

    var viewPagerProvider: Any?
        get() = cacheDirectory
        set(value) { cacheDirectory = value }

    var awaitResourceFrame: Any?
        get() = entries
        set(value) { entries = value }

    /**
     * Returns true when the handler takes the select; otherwise returns ensure's result. Example:
     * the href is at index 2, the pager shows 0 and has 5 pages. The pager jumps to 2, store
     * becomes 2, and the call returns true if entries accepts the DeferredPageSelectAction.
     */
    fun navigateToHref(href: q00.s, ensure: () -> Boolean): Boolean {
        // increment generation
        accumulatedSize++
        val myGeneration = accumulatedSize

        // find index by href
        var targetPage = -1
        val manifest = keyFactory as List<i00.s>
        for (idx in manifest.indices) {
            val entry = i00.s.e(manifest[idx], null, 3)
            if (entry.l(href.v())) {
                targetPage = idx
                break
            }
        }

        val pager = (cacheDirectory as () -> ViewPager?).invoke()
        // The comparison runs before store is cleared, so a repeat call for a still-pending page
        // hands over again even when the pager already shows it.
        val wasWaiting = store == targetPage
        store = null

        if (targetPage < 0 || pager == null) return ensure.invoke()
        // bounds check
        val total = pager.adapter?.count ?: 0
        // A missing adapter counts as 0 pages, so every index fails this check.
        if (targetPage >= total) return ensure.invoke()

        // move the pager only when needed
        val changed = pager.currentItem != targetPage
        if (changed) {
            pager.setCurrentItem(targetPage, false)
        }

        // page changed or this page was already pending: hand the navigation over
        if (changed || wasWaiting) {
            store = targetPage
            val pendingSelect = (entries as (ViewPager, q00.s, () -> Unit) -> Boolean).invoke(
                pager,
                href,
                DeferredPageSelectAction(myGeneration, this, pager, targetPage) { ensure.invoke() }
            )
            if (pendingSelect) {
                return true
            }
            // When the handler declines, the pending mark is dropped so a later call is not taken
            // as already pending.
            store = null
        }

        return ensure.invoke()
    }

    companion object {
        /**
         * Loops until one candidate maps to holder, passes the entries check, still maps to holder
         * and is still in a fresh keyFactory list; then it runs onFound and returns true. A false
         * condition at any step returns false.
         */
        @JvmStatic
        suspend fun waitForCondition(
            cache: ReadiumDiskCache,
            holder: FixedPageRenderTarget,
            condition: () -> Boolean,
            onFound: () -> Unit
        ): Boolean {
            val transform = cache.cacheDirectory as suspend (Any?) -> Any?
            val retry = cache.store as suspend () -> Any?

            // Every failed check waits through retry and starts over; a false condition ends the wait.
            while (condition.invoke()) {
                coroutineContext.ensureActive()
                val found = cache.findFirstAccepted(holder, condition)
                if (!condition.invoke()) return false
                if (found == null) {
                    retry()
                    continue
                }
                if (!condition.invoke()) return false
                if (transform(found) != holder) {
                    retry()
                    continue
                }
                if (!condition.invoke()) return false
                if (!(cache.entries as suspend (Any?) -> Boolean).invoke(found)) {
                    if (!condition.invoke()) return false
                    retry()
                    continue
                }
                if (!condition.invoke()) return false
                // The mapping is checked again after the suspend check, so a candidate whose
                // mapping changed meanwhile is retried.
                if (transform(found) != holder) {
                    retry()
                    continue
                }
                if (!condition.invoke()) return false
                if (!(cache.keyFactory as () -> List<Any?>).invoke().contains(found)) {
                    retry()
                    continue
                }
                coroutineContext.ensureActive()
                onFound.invoke()
                return true
            }
            return false
        }
    }

    /**
     * withTimeoutOrNull gives null when the timeout expires, and that becomes false. Example: a
     * value of 0 or less times out at once.
     */
    suspend fun runWithTimeout(
        holder: FixedPageRenderTarget,
        condition: () -> Boolean,
        onFound: () -> Unit
    ): Boolean {
        val duration = accumulatedSize
        val result = withTimeoutOrNull(duration) {
            waitForCondition(this@ReadiumDiskCache, holder, condition, onFound)
        }
        return result ?: false
    }

    /**
     * Returns the first element of a fresh keyFactory sequence whose mapping equals holder.
     * Returns null when the sequence runs out or the condition turns false first.
     */
    suspend fun findFirstAccepted(holder: FixedPageRenderTarget, condition: () -> Boolean): Any? {
        val sequence = (keyFactory as () -> Iterable<*>).invoke()
        for (element in sequence) {
            coroutineContext.ensureActive()
            if (!condition.invoke()) {
                return null
            }
            val transformed = (cacheDirectory as suspend (Any?) -> Any?).invoke(element)
            if (transformed == holder) {
                return element
            }
        }
        return null
    }

}
