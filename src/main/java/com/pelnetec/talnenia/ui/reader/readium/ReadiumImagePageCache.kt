/*
 * Keeps rendered image pages of chapters in a byte-bounded LRU cache keyed by chapter href and
 * page index. Hits are served synchronously through getCachedPage and misses through
 * loadAndCachePage. A miss parses the chapter XHTML, estimates the parsed size, renders the page,
 * and records the chapter as pendingPage with a budget reservation in the shared coordinator. A
 * load also starts one background loop, unless one is already running, that calls preloadNext
 * until it returns false, rendering one uncached page per step; preloadRange fills only the
 * neighbours of the current page. pendingPage, prefetching and closed are shared between callers
 * and that loop, changed under the instance lock, and close stops further caching.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.AppCoroutines
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.yield
import v9.Logger2
import memory.SecureBytes
import org.readium.r2.shared.util.Try
import paging.PagedImageDocument

/**
 * 图片型书页的切页 LRU 缓存，缓存与后台预热共用同一块预算。
 */
internal class ReadiumImagePageCache(
    private val coordinator: ResourceBudgetExecutor,
    private var pageSource: HtmlContentsSource?,
    private val loadListener: (hit: Boolean, elapsedMillis: Long, payloadBytes: Int) -> Unit,
    prefetchDispatcher: CoroutineDispatcher = Dispatchers.IO
) : AutoCloseable {
    /** 当前章节的预热状态。 */
    @Volatile
    internal var pendingPage: ChapterDocumentRef? = null

    private val executor: PlaintextBudgetCoordination
    private val imageCache: ByteLruCache
    private val loadMutex = Mutex()
    private val scope: CoroutineScope
    /**
     * True while the background loop runs; set only in loadAndCachePage and cleared only by
     * preloadNext, both under the instance lock.
     */
    private var prefetching = false
    /**
     * Read outside locks on every load path, so the write in close is seen at once.
     */
    @Volatile
    private var closed = false

    init {
        val budget = PlaintextCacheBudget(BYTE_BUDGET, 2)
        val budgetKey = Any()
        synchronized(coordinator.lock) {
            if (!coordinator.closed) {
                coordinator.budgets[budgetKey] = budget
            }
        }
        executor = PlaintextBudgetCoordination(coordinator, budgetKey, 0)
        imageCache = ByteLruCache(
            maximumBytes = BYTE_BUDGET,
            liveByteBudget = coordinator,
            limit = 37
        )
        // SupervisorJob keeps one failed prefetch from cancelling the scope; close cancels the
        // whole scope.
        scope = CoroutineScope(SupervisorJob() + prefetchDispatcher + AppCoroutines.baseContext)
    }

    /** 只同步读取内存缓存，未命中时返回 null。 */
    fun getCachedPage(href: String, pageIndex: Int, startedAt: Long): Try<ByteArray, v00.p_2>? {
        // Keys look like "a.xhtml?wd-image-page=3".
        val cached = imageCache.get(href.imagePageCacheKey(pageIndex)) ?: return null
        if (closed) {
            SecureBytes.wipe(cached)
            return closedError()
        }
        // 命中当前预热章节时同步当前页码
        pendingPage
            ?.takeIf { page -> page.href == href }
            ?.apply { revision = pageIndex }
        // Refreshes usage of whichever pages from pageIndex - 1 to pageIndex + 1 are cached, so
        // neighbours stay recent.
        evictNeighbors(pageIndex, href)
        // startedAt comes from System.nanoTime; 7_500_000 ns elapsed reports 7 ms.
        loadListener(true, (System.nanoTime() - startedAt) / NANOS_PER_MS, cached.size)
        return Try.Success(cached)
    }

    /** 补齐当前页前后各一页的缓存，结束后清除预热状态。 */
    suspend fun preloadRange() {
        val current = pendingPage ?: return
        try {
            // For revision 0 the range is -1..1; -1 and any index past the last page are skipped
            // below.
            for (nextPage in current.revision - 1..current.revision + 1) {
                currentCoroutineContext().ensureActive()
                if (closed) return
                if (nextPage > current.htmlRef.pages.lastIndex || nextPage < 0) continue
                val key = current.href.imagePageCacheKey(nextPage)
                val cached = synchronized(imageCache) { imageCache.entries.containsKey(key) }
                if (cached) {
                    continue
                }
                val bytes = current.htmlRef.renderPage(nextPage)
                try {
                    currentCoroutineContext().ensureActive()
                    imageCache.put(bytes, current.href.imagePageCacheKey(nextPage), current.href)
                } finally {
                    SecureBytes.wipe(bytes)
                }
            }
            evictNeighbors(current.revision, current.href)
        } finally {
            // Runs on every exit, including cancellation, so pending state and its budget are
            // dropped after one pass.
            cancelPending()
        }
    }

    /**
     * 每次预热一页；返回 false 表示预热结束。
     */
    suspend fun preloadNext(): Boolean {
        // Read once; the identity check at the end decides whether a newer page replaced it
        // meanwhile.
        val current = pendingPage
        if (current != null) {
            try {
                if (!closed) {
                    while (true) {
                        val lastPage = current.htmlRef.pages.lastIndex
                        if (current.nextPreprocessPage !in 0..lastPage) break
                        currentCoroutineContext().ensureActive()
                        // Post-increment advances the cursor even for pages skipped as already
                        // cached, so each index is visited once.
                        val nextPage = current.nextPreprocessPage++
                        val key = current.href.imagePageCacheKey(nextPage)
                        val cached = synchronized(imageCache) { imageCache.entries.containsKey(key) }
                        if (cached) {
                            continue
                        }
                        val bytes = current.htmlRef.renderPage(nextPage)
                        try {
                            currentCoroutineContext().ensureActive()
                            coordinator.touch(current, current.href)
                            if (!closed) {
                                imageCache.put(bytes, key, current.href)
                            }
                        } finally {
                            SecureBytes.wipe(bytes)
                        }
                        // Returns after one rendered page so the launching loop can yield between
                        // pages.
                        return true
                    }
                    evictNeighbors(current.revision, current.href)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Logger2.warn(
                    LOG_TAG,
                    "图页预热失败 type=${error.javaClass.simpleName}"
                )
            }
        }
        // Reached when there is nothing left, the cache is closed, no page is pending, or an error
        // occurred. Clearing prefetching lets the next load start a new loop. A page registered
        // in the meantime keeps this loop running instead.
        synchronized(this) {
            // A page registered since the read keeps the loop alive: returning true makes it run
            // again for the new page.
            if (pendingPage !== current) return true
            pendingPage = null
            prefetching = false
        }
        if (current != null) coordinator.unregister(current, current.href)
        return false
    }

    /** 解析章节 XHTML 并读取指定图页，成功后登记预热状态并启动后台预热。 */
    suspend fun loadAndCachePage(
        href: String,
        pageIndex: Int,
        html: ByteArray,
        startedAt: Long
    ): Try<ByteArray, v00.p_2> {
        currentCoroutineContext().ensureActive()
        if (closed) return closedError()
        val text = html.decodeToString()
        val document = HtmlDocuments.parse(text)
        // 按元素、子节点和属性数量估算解析后文档占用的内存
        var elementBytes = 0L
        for (element in document.allElements) {
            // Example: an element with 3 child nodes and 2 attributes counts 4 * 256 + 2 * 128 =
            // 1280 bytes; text counts 2 bytes per char.
            val childBytes = (element.childNodeSize() + 1) * 256L
            elementBytes += element.attributes().size() * 128L + childBytes
        }
        val estimatedBytes = (text.length * 2L + elementBytes).coerceAtMost(Int.MAX_VALUE.toLong())
        val source = PagedImageDocument(document, estimatedBytes.toInt())
        val result = try {
            fetchPage(href, pageIndex, source, startedAt)
        } catch (error: Throwable) {
            // Any failure, including cancellation, drops the current pending chapter before
            // rethrowing.
            cancelPending()
            throw error
        }
        if (result is Try.Success) {
            val page = ChapterDocumentRef(href, pageIndex, source)
            // Chapters larger than the coordinator's maxBytes are still served but never
            // registered for prefetch.
            if (source.estimatedBytes <= coordinator.limits().maxBytes) {
                val registered = synchronized(this) {
                    if (closed) {
                        false
                    } else {
                        pendingPage = page
                        true
                    }
                }
                if (registered) {
                    // The callback given to reserve clears pending state only if this page is
                    // still the pending one.
                    val reserved = coordinator.reserve(page, href, href, source.estimatedBytes, false) {
                        if (pendingPage === page) cancelPending()
                    }
                    // A failed reservation, a close, or a newer page in the meantime returns this
                    // page's budget.
                    if (!reserved || closed || pendingPage !== page) {
                        coordinator.unregister(page, href)
                    }
                }
            }
        }
        // Test-and-set: only the caller that flips prefetching from false starts the loop; others
        // return at once.
        if (synchronized(this) { prefetching.also { prefetching = true } }) return result
        // UNDISPATCHED runs the first step on the calling thread until it suspends.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            while (preloadNext()) {
                yield()
            }
        }
        return result
    }

    /** 清除当前预热状态并交还其预算。 */
    fun cancelPending() {
        // The swap under the lock lets only one caller unregister a given page.
        val pendingDocument = synchronized(this) {
            pendingPage.also { pendingPage = null }
        } ?: return
        coordinator.unregister(pendingDocument, pendingDocument.href)
    }

    /** 缓存关闭后所有图片读取返回的错误结果。 */
    private fun closedError(): Try<ByteArray, v00.p_2> {
        val failure = v00.p_2("图页缓存已关闭", 1)
        return Try.Failure(failure)
    }

    private suspend fun fetchPage(
        href: String,
        pageIndex: Int,
        slice: PagedImageDocument,
        startedAt: Long
    ): Try<ByteArray, v00.p_2> {
        if (pageIndex > slice.pages.lastIndex || pageIndex < 0) {
            return Try.Failure(v00.p_2("图页索引越界", 1))
        }
        val bytes = try {
            slice.renderPage(pageIndex)
        } catch (error: Throwable) {
            cancelPending()
            throw error
        }
        try {
            currentCoroutineContext().ensureActive()
            if (closed) return closedError()
            val pending = pendingPage
            if (pending != null) {
                coordinator.touch(pending, pending.href)
            }
            imageCache.put(bytes, href.imagePageCacheKey(pageIndex), href)
            val elapsedMillis = (System.nanoTime() - startedAt) / NANOS_PER_MS
            loadListener(false, elapsedMillis, bytes.size)
            // A copy is returned because the rendered buffer is wiped in finally.
            return Try.Success(bytes.copyOf())
        } catch (error: Throwable) {
            cancelPending()
            throw error
        } finally {
            SecureBytes.wipe(bytes)
        }
    }

    private fun String.imagePageCacheKey(pageIndex: Int): String {
        return "$this?wd-image-page=$pageIndex"
    }

    /** 刷新相邻页在预算中的使用记录。 */
    private fun evictNeighbors(revision: Int, href: String) {
        for (page in revision - 1..revision + 1) {
            val key = href.imagePageCacheKey(page)
            synchronized(imageCache) {
                if (imageCache.entries[key] != null) {
                    imageCache.liveByteBudget.touch(imageCache, key)
                }
            }
        }
    }

    override fun close() {
        // Repeated calls return early; setting closed under the lock orders it against page
        // registration in loadAndCachePage.
        synchronized(this) {
            if (closed) return
            closed = true
            pageSource = null
            cancelPending()
        }
        // Cancelling the scope stops the prefetch loop at its next cancellation check.
        scope.cancel()
        imageCache.close()
        executor.close()
    }

    private companion object {
        private const val LOG_TAG = "ReadiumImagePageCache"
        private const val NANOS_PER_MS = 1_000_000L
        /**
         * 16 * 1024 * 1024 = 16,777,216 bytes, used both as the coordinator budget and as the
         * cache's byte limit.
         */
        private val BYTE_BUDGET: Int = 16 * 1024 * 1024
    }
}
