/*
 * Turns chapter entries of one book archive into parsed reader text plus per-chapter metadata, and
 * caches both. Entry bytes come from a zip file or, for WDRM v2 encrypted entries, from the book
 * store; they may be decrypted, and are decoded as UTF-8. HtmlSpanParser then yields the text,
 * soft-break offsets, list-marker ranges and Greek/Hebrew display replacements. Text lives in a
 * budgeted ResourceCache keyed by href. Metadata lives in href-keyed maps that are filled only
 * while the text is cached, and each addition re-weighs the cache entry. Public accessors take one
 * reentrant lock and load the chapter first. After a close, the outermost unlock clears
 * everything.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextPaint
import app.holder3.ValueHolder
import app.epub.util.DrmFormat
import app.epub.util.MediaTypes
import com.pelnetec.talnenia.drm.DrmResourceRegistry
import app.reader5.FootnoteLinks
import app.reader5.GreekNormalizer
import app.reader5.HebrewNormalizer
import app.reader5.ReaderPageEvidence
import app.reader5.ReaderStore
import html.HtmlSpanParser
import legacytext.DisplayTextConverter
import app.locator.DisplayTextReplacement
import app.locator.LegacySourceBoundaryProjection
import legacytext.TextTransform
import v9.Logger2
import app.richtext.ColorLabelSpan
import app.richtext.BitmapScaler
import app.richtext.NoteSpan
import app.epub.ValueDispatcher as AppSettings
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.ZipFile

/**
 * Legacy reader text state for one opened book.
 *
 * Reads chapter text from the archive (decrypting WDRM v2 entries when needed),
 * caches the parsed text with its offset and range metadata, and updates cache
 * costs with the size of that metadata. Timing of text reads is reported too.
 */
class BookContent(
    bookFilePath: String,
    private val book: ReaderStore?,
    private val taskRegistry: BudgetedCache
) : AutoCloseable {
    private val bookFilePath: String = bookFilePath
    /**
     * Elapsed realtime is monotonic, so the lock-wait, decrypt and parse durations in
     * extractTextTimed stay non-negative even if the wall clock changes.
     */
    private val clock: () -> Long = { SystemClock.elapsedRealtime() }
    /**
     * Reentrant because the accessors lock and then call ensureLoaded, which locks again in
     * extractTextTimed. The isHeldByCurrentThread checks in the finally blocks rely on the hold
     * count.
     */
    private val lock = ReentrantLock()
    /**
     * Chapter text, possibly null, keyed by href and charged against the shared budget.
     * detachChapterMetadata is handed over as a per-href callback.
     */
    private val entryCache = ResourceCache(taskRegistry, ::detachChapterMetadata)

    /**
     * The next five maps are per-chapter metadata. storeParsedChapter fills the first three.
     * buildOffsetMapping and getLinks fill the last two lazily. estimateSize sums all five into
     * the cache cost.
     */
    private val setsByHref: HashMap<String, Set<Int>> = HashMap()
    private val rangesByHref: HashMap<String, List<IntRange>> = HashMap()
    private val sectionsByHref: HashMap<String, List<DisplayTextReplacement>> = HashMap()
    private val mappingsByHref: HashMap<String, NonReadableRangeSnapshot> = HashMap()
    // 基准文本的经文链接区间缓存，避免重复扫描 span。
    private val linksByHref: HashMap<String, List<BibleLinkRange>> = HashMap()
    /**
     * Lazy, so drmFormat is asked once, on the first decryptIfNeeded call.
     */
    private val decryptEnabled = lazy { book?.drmFormat() == DrmFormat.WDRM_V2 }
    /**
     * Volatile so a close on one thread is seen by readers on others without taking the lock.
     */
    @Volatile private var closed = false

    init {
        // Registered here and untracked in close.
        book?.let { DrmResourceRegistry.attach(this, it) }
    }

    /**
     * Either this object or its book store being closed makes every read return null, Missing or
     * Skipped.
     */
    private val isUnavailable: Boolean
        get() = closed || book?.isClosed() == true

    /** The book file's path (EncryptedZipCheck opens it as a zip). */
    fun filePath(): String = bookFilePath

    /** True once this content or its book store is closed. */
    fun unavailable(): Boolean = isUnavailable

    /** 提取 legacy 文本，命中缓存则直接返回。 */
    fun extractText(href: String, xml: String): String? {
        // The lock serializes cache lookups with the metadata writes done in storeParsedChapter.
        lock.lock()
        try {
            if (isUnavailable) return null
            val hit = entryCache.get(href)
            if (hit.isPresent) return hit.value
            // storeParsedChapter writes the metadata maps and caches the text with its cost. Any
            // parse or store failure becomes null.
            val text = runCatching { storeParsedChapter(href, parseText(xml)) }
                .onFailure {
                    Logger2.error("LegacyTextOffsetMapper", "[READER] 旧基准文本批量提取失败 href=$href err=$it")
                }
                .getOrNull()
            // After a failure nothing was cached, so the null result is put in at zero cost. The
            // href is then recorded, and later calls return it instead of re-parsing.
            if (!entryCache.contains(href)) entryCache.put(0, href, text)
            return text
        } finally {
            lock.unlock()
            // Runs after unlock. The clear happens only when this call was the outermost holder,
            // so a nested accessor does not wipe the maps its caller is still using.
            if (closed && !lock.isHeldByCurrentThread) clearCaches()
        }
    }

    /** 确保该章文本已加载并返回文本. */
    fun ensureLoaded(href: String): String? = extractTextTimed(href).text

    /** 提取该章特殊元素区间并在条目仍缓存时保存。 */
    fun buildOffsetMapping(href: String): NonReadableRangeSnapshot {
        // Loads the chapter first; the snapshot below is kept only if that text is still cached.
        ensureLoaded(href)
        mappingsByHref[href]?.let { return it }
        val snapshot = runCatching {
            // Re-reads and re-parses the raw entry, because the cache keeps only the plain string
            // and the span offsets are needed here.
            val raw = readEntryText(href)
                ?: return@runCatching NonReadableRangeSnapshot(emptyList(), emptyList())
            val text = parseText(raw).text
            // Footnote targets come from the raw HTML. A ColorLabelSpan counts as a link range
            // only if its text is one of them.
            val linkTargets = FootnoteLinks.footnoteHrefs(raw)
            val notes = buildList<IntRange> { addSpanRanges(this, text, NoteSpan::class.java) }
            val images = buildList<IntRange> { addSpanRanges(this, text, BitmapScaler::class.java) }
            val links = buildList<IntRange> {
                if (linkTargets.isNotEmpty()) {
                    for (span in text.getSpans(0, text.length, ColorLabelSpan::class.java)) {
                        if (linkTargets.contains(span.text)) {
                            val start = text.getSpanStart(span)
                            val end = text.getSpanEnd(span)
                            // Skips spans that were detached (start -1) or that cover no
                            // characters.
                            if (start >= 0 && end > start) add(start until end)
                        }
                    }
                }
            }
            // all holds links, images and notes merged and sorted by start, with no merging of
            // overlaps. images is also kept separately.
            NonReadableRangeSnapshot((links + (images + notes)).sortedBy { it.first }, images)
        }.onFailure {
            Logger2.error("LegacyTextOffsetMapper", "[READER] 旧基准特殊元素范围提取失败 href=$href err=$it")
        }.getOrElse { NonReadableRangeSnapshot(emptyList(), emptyList()) }
        // Kept only while the chapter text is cached, so metadata never outlives an evicted entry.
        // The cost is then re-weighed because estimateSize counts the snapshot.
        if (entryCache.contains(href)) {
            mappingsByHref[href] = snapshot
            updateCacheCost(href)
        }
        return snapshot
    }

    /** 获取该章特殊元素区间列表。 */
    fun getOffsetRanges(href: String): List<IntRange> {
        lock.lock()
        try {
            return buildOffsetMapping(href).all
        } finally {
            lock.unlock()
            if (closed && !lock.isHeldByCurrentThread) clearCaches()
        }
    }

    /** 直接读取内部条目文本. */
    fun readTextOrNull(href: String): String? = runCatching { readEntryText(href) }.getOrNull()

    /** 读取 legacy 基准文本容器中的内部条目字节内容. */
    fun readEntryBytes(
        file: ZipFile,
        index: ValueHolder,
        path: String,
        limit: Int,
        check: () -> Boolean,
        limited: Boolean
    ): ReadResult {
        try {
            // The index maps the href to an archive entry name; no match means Missing.
            val entryPath = index.resolveHref(path) ?: return ReadResult.Missing
            // Checked before any I/O, so a closed book or a false check() yields Skipped rather
            // than Missing.
            if (isUnavailable || !check()) return ReadResult.Skipped
            val drmBook = book
            // Encrypted entries of a WDRM v2 book are read through the book store, not the zip
            // stream.
            if (drmBook != null && drmBook.drmFormat() == DrmFormat.WDRM_V2 && drmBook.isEncrypted(entryPath)) {
                val size = drmBook.entrySize(entryPath) ?: return ReadResult.Missing
                // A non-positive size is Missing. In limited mode an entry over the limit is
                // Missing; otherwise at most limit bytes are read, e.g. size 70 MiB with limit 64
                // MiB reads the first 64 MiB.
                if (size <= 0 || limited && size > limit) return ReadResult.Missing
                val encrypted = drmBook.readRange(entryPath, 0L until size.coerceAtMost(limit.toLong()))
                    ?: return ReadResult.Missing
                // If the book closed during the read, the buffer is zeroed before returning
                // Skipped.
                return if (isUnavailable || !check()) {
                    encrypted.fill(0)
                    ReadResult.Skipped
                } else ReadResult.ReadSuccess(encrypted)
            }
            val entry = file.getEntry(entryPath) ?: return ReadResult.Missing
            // A ZipEntry size of -1 (unknown) passes this check; the loop below then enforces the
            // limit.
            if (limited && entry.size > limit) return ReadResult.Missing
            file.getInputStream(entry).use { stream ->
                val output = ByteArrayOutputStream(minOf(limit, 8 * 1024))
                val buffer = ByteArray(8 * 1024)
                var total = 0
                while (true) {
                    if (!check()) return ReadResult.Skipped
                    // Remaining byte budget. When it hits zero, limited mode probes one more byte.
                    // With limit 10 and a 10-byte entry the probe returns -1 and the bytes are
                    // returned; an 11-byte entry gives Missing. Unlimited mode returns the
                    // truncated bytes.
                    val available = (limit - total).coerceAtLeast(0)
                    if (available == 0) {
                        if (limited && stream.read() >= 0) return ReadResult.Missing
                        return decryptIfNeeded(entryPath, output.toByteArray())
                    }
                    val count = stream.read(buffer, 0, minOf(buffer.size, available))
                    when {
                        // End of stream: the whole entry fit in the budget.
                        count < 0 -> return decryptIfNeeded(entryPath, output.toByteArray())
                        count == 0 -> Unit
                        else -> {
                            output.write(buffer, 0, count)
                            total += count
                            if (!check()) return ReadResult.Skipped
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any throwable, including ones from check or decryption, is reported as Missing.
            return ReadResult.Missing
        }
    }

    /** 按该章当前元数据大小更新缓存开销。 */
    fun updateCacheCost(href: String) {
        // Re-weighs the cached entry after its metadata changed. It is a no-op when href is not
        // cached.
        val cache = entryCache
        val cost = estimateSize(href)
        val entry = synchronized(cache.lock) {
            // The weight is updated under the cache lock, so it matches the value being weighed.
            cache.entries[href]?.also { it.estimatedBytes = ResourceCache.weigh(cost, it.value) }
        }
        if (entry != null) {
            // Re-registers the new size. The registry gets a callback that evicts href from this
            // cache.
            if (cache.registry.addEntry(cache, href, href, entry.estimatedBytes, true) { cache.remove(href) }) {
                val stillCached = synchronized(cache.lock) {
                    // Confirms that the cache was not closed and that the entry was not replaced
                    // between the two locked blocks. Otherwise the registry's record is removed
                    // again.
                    !cache.closed && cache.entries[href] === entry
                }
                if (stillCached) return
            }
            cache.registry.removeEntry(cache, href)
        }
    }

    /** 关闭阅读器并释放原文缓存及相关资源。 */
    override fun close() {
        // A second close returns at once.
        if (closed) return
        closed = true
        DrmResourceRegistry.untrack(this)
        // This may be skipped if another thread holds the lock; that thread's finally block then
        // clears after unlocking.
        clearCaches()
    }

    /** 获取该章的 soft-break 偏移集合。 */
    fun getHighlightSets(href: String): Set<Int> {
        lock.lock()
        try {
            // On a miss this loads and parses the chapter, which fills setsByHref. A failed parse
            // leaves the set empty.
            ensureLoaded(href)
            return setsByHref[href] ?: emptySet()
        } finally {
            lock.unlock()
            if (closed && !lock.isHeldByCurrentThread) clearCaches()
        }
    }

    /** 获取该章内嵌的经文链接 span 区间。 */
    fun getLinks(href: String): List<BibleLinkRange> {
        lock.lock()
        try {
            ensureLoaded(href)
            linksByHref[href]?.let { return it }
            return runCatching {
                // Re-parses the raw entry, for the same reason as buildOffsetMapping.
                val raw = readEntryText(href) ?: return@runCatching emptyList<BibleLinkRange>()
                val text = parseText(raw).text
                // 只提取 wdbible 经文区间，保留 UTF-16 offset 语义。
                text.getSpans(0, text.length, ColorLabelSpan::class.java).mapNotNull { span ->
                    val url = span.text.orEmpty()
                    // The scheme prefix is compared case-insensitively; every other link is
                    // ignored.
                    if (!url.startsWith("wdbible://bible/", ignoreCase = true)) return@mapNotNull null
                    val start = text.getSpanStart(span)
                    val end = text.getSpanEnd(span)
                    if (start < 0 || end <= start) return@mapNotNull null
                    // Offsets are char indices into the parsed text, so they count UTF-16 units.
                    BibleLinkRange(start, end, text.substring(start, end), url)
                }.sortedBy(BibleLinkRange::startOffset)
            }.onFailure {
                Logger2.error("LegacyTextOffsetMapper", "[READER] 旧基准经文链接区间提取失败 href=$href err=$it")
            }.getOrDefault(emptyList()).also {
                // Memoized only while the text is cached, then re-weighed.
                if (entryCache.contains(href)) {
                    linksByHref[href] = it
                    updateCacheCost(href)
                }
            }
        } finally {
            lock.unlock()
            if (closed && !lock.isHeldByCurrentThread) clearCaches()
        }
    }

    /** 获取该章的合成列表标记区间。 */
    fun getSpanRanges(href: String): List<IntRange> {
        lock.lock()
        try {
            ensureLoaded(href)
            return rangesByHref[href] ?: emptyList()
        } finally {
            lock.unlock()
            if (closed && !lock.isHeldByCurrentThread) clearCaches()
        }
    }

    /** 提取 legacy 基准文本并带耗时计量. */
    fun extractTextTimed(href: String): TimedLegacyText {
        // An estimate of the threads already waiting, taken before this thread joins the queue.
        val queuedAt = lock.queueLength
        val lockWaitStartedAt = clock()
        lock.lock()
        try {
            // Clamped at zero so timing output never goes negative.
            val lockWaitMs = (clock() - lockWaitStartedAt).coerceAtLeast(0L)
            if (isUnavailable) return TimedLegacyText(
                text = null,
                timing = LegacyTextReadTiming(LegacyTextSource.UNAVAILABLE, queuedAt, lockWaitMs, 0, 0)
            )
            val cached = entryCache.get(href)
            // A cached null is returned here too, labelled CACHE.
            if (cached.isPresent) return TimedLegacyText(
                text = cached.value,
                timing = LegacyTextReadTiming(LegacyTextSource.CACHE, queuedAt, lockWaitMs, 0, 0)
            )
            var decryptMs = 0L
            var parseMs = 0L
            val text = runCatching {
                val decryptStartedAt = clock()
                // decryptMs covers the whole of readEntryText: opening the zip, indexing, reading
                // and decrypting.
                val raw = readEntryText(href)
                val decryptFinishedAt = clock()
                decryptMs = (decryptFinishedAt - decryptStartedAt).coerceAtLeast(0L)
                // A missing or unreadable entry skips parsing and yields null text.
                val parsed = raw?.let { parseText(it) }
                val parseFinishedAt = clock()
                parseMs = (parseFinishedAt - decryptFinishedAt).coerceAtLeast(0L)
                parsed?.let { storeParsedChapter(href, it) }
            }.onFailure {
                Logger2.error("LegacyTextOffsetMapper", "[READER] 旧基准文本提取失败 href=$href err=$it")
            }.getOrNull()
            // As in extractText, a failed read is cached as null at zero cost.
            if (!entryCache.contains(href)) entryCache.put(0, href, text)
            // Reported as DECRYPT whether the read succeeded or not.
            return TimedLegacyText(
                text,
                LegacyTextReadTiming(LegacyTextSource.DECRYPT, queuedAt, lockWaitMs, decryptMs, parseMs)
            )
        } finally {
            lock.unlock()
            if (closed && !lock.isHeldByCurrentThread) clearCaches()
        }
    }

    /** 存储解析后的旧基准文本和相关元数据. */
    fun storeParsedChapter(href: String, parsed: ParsedLegacyChapter): String {
        // The maps are written before estimateSize, so the cost below already includes them.
        setsByHref[href] = parsed.softLineBreakOffsets
        rangesByHref[href] = parsed.syntheticListMarkerRanges
        sectionsByHref[href] = parsed.displayTextReplacements
        val body = parsed.text.toString()
        val cost = estimateSize(href)

        // The text goes into the cache under href with the metadata cost. mappings and links are
        // added later by their own accessors.
        entryCache.put(cost, href, body)
        return body
    }

    /** 登记锚点任务后执行回调, 结束时关闭任务作用域. */
    fun runAnchored(href: String, function: () -> Any?): Any? {
        val registry = taskRegistry
        val reason = ReaderTaskKind.ANCHOR_TASK
        // The task id is allocated and the pin is recorded under the registry's lock, so
        // concurrent calls get distinct ids.
        val scope = synchronized(registry.lock) {
            if (registry.closed) {
                // When the registry is closed, nothing is pinned and the scope closes as a no-op.
                AutoCloseable {}
            } else {
                // Ids come from the registry's shared sequence, one above the last.
                val taskId = registry.tokenSequence + 1L
                registry.tokenSequence = taskId
                registry.pinnedTokens[taskId] = LeasedPin(reason, HrefUtils.getPathFromHref(href))
                AutoCloseable { registry.finishTask(taskId) }
            }
        }
        // use closes the scope, which calls finishTask, even if function throws.
        return scope.use { function.invoke() }
    }

    /** 清空所有 legacy 文本缓存. */
    fun clearCaches() {
        // tryLock returns at once if another thread holds the lock, so close never blocks. The
        // holder clears on its own exit. A thread that already holds the lock succeeds
        // reentrantly.
        if (!lock.tryLock()) return
        try {
            // Closes the text cache, then drops every chapter's metadata.
            entryCache.close()
            setsByHref.clear()
            rangesByHref.clear()
            sectionsByHref.clear()
            mappingsByHref.clear()
            linksByHref.clear()
        } finally {
            lock.unlock()
        }
    }

    /** 按条目类型在需要时解密字节, 不可用时清除字节内容. */
    private fun decryptIfNeeded(href: String, encryptedBytes: ByteArray): ReadResult {
        // The bytes are zeroed when the book closed mid-read, so the plaintext or ciphertext
        // buffer is not left around.
        if (isUnavailable) {
            encryptedBytes.fill(0)
            return ReadResult.Missing
        }
        // Images are decrypted only when the bytes do not already look like an image. The result
        // is kept only if it then looks like one; otherwise it is null and the read is Missing.
        val decryptedBytes = if (MediaTypes.hasImageExtension(href)) {
            if (decryptEnabled.value && MediaTypes.hasImageExtension(href) &&
                !MediaTypes.isImageBytes(encryptedBytes)
            ) {
                book?.decrypt(href, false, encryptedBytes)?.takeIf(MediaTypes::isImageBytes)
            } else encryptedBytes
        } else if (decryptEnabled.value && MediaTypes.isReadableHref(href)) {
            book?.decrypt(href, true, encryptedBytes)
        } else {
            encryptedBytes
        }
        // Decrypted bytes are also zeroed if the book closed during decryption.
        if (decryptedBytes != null && !isUnavailable) return ReadResult.ReadSuccess(decryptedBytes)
        decryptedBytes?.fill(0)
        return ReadResult.Missing
    }

    /** 读取内部条目文本内容. */
    @Throws(IOException::class)
    private fun readEntryText(href: String): String? {
        if (isUnavailable) return null
        // Opens the archive and rebuilds the entry-name index on every call. Reads are limited to
        // 64 MiB, and the result is decoded as UTF-8.
        return ZipFile(bookFilePath).use { file ->
            val index = ValueHolder(file.entries().asSequence().map { it.name }.toList())
            val read = readEntryBytes(file, index, href, 64 * 1024 * 1024, { !isUnavailable }, limited = true)
            if (read is ReadResult.ReadSuccess && !isUnavailable) read.bytes.toString(Charsets.UTF_8) else null
        }
    }

    /** 获取该章的 display-text 替换 section ranges. */
    fun getSectionRanges(href: String): List<DisplayTextReplacement> {
        lock.lock()
        try {
            // Empty when the chapter failed to load or had no Greek/Hebrew spans.
            ensureLoaded(href)
            return sectionsByHref[href] ?: emptyList()
        } finally {
            lock.unlock()
            if (closed && !lock.isHeldByCurrentThread) clearCaches()
        }
    }

    /** 估算 legacy 文本的内存占用. */
    private fun estimateSize(href: String): Int {
        // A rough byte count: 4 per offset, 8 per range, 2 per char and fixed overheads. For
        // example, 10 soft breaks, 3 list ranges and one replacement with 5 display chars and 6+6
        // offsets give 40+24+(10+16+48) = 138.
        return (setsByHref[href] ?: emptySet()).size * 4 +
            (rangesByHref[href] ?: emptyList()).size * 8 +
            (mappingsByHref[href]?.let { (it.all.size + it.images.size) * 8 } ?: 0) +
            (sectionsByHref[href] ?: emptyList()).sumOf {
                it.displayText.length * 2 + 16 +
                    (it.displayBoundaryToLegacyOffsets.size + it.legacyBoundaryToDisplayOffsets.size) * 4
            } +
            (linksByHref[href] ?: emptyList()).sumOf {
                (it.linkText.length + it.link.length) * 2 + 8
            }
    }

    /** 批量读取多个内部条目, 复用单个 ZipFile 句柄与 entry 索引, 避免逐条重开归档的抖动。 */
    fun readEntriesBatch(hrefs: List<String>, onEntry: (Int, String?) -> Unit) {
        // If the archive cannot be opened, onEntry still gets one null call per position.
        val file = run { runCatching { ZipFile(bookFilePath) }.getOrNull() }
        if (file == null) {
            for (position in hrefs.indices) onEntry(position, null)
            return
        }
        file.use { zip ->
            val index = ValueHolder(zip.entries().asSequence().map { it.name }.toList())
            // Entries are delivered in list order. A failed entry yields null without stopping the
            // batch. No lock is taken.
            hrefs.forEachIndexed { position, href ->
                val text = runCatching {
                    val read = readEntryBytes(zip, index, href, 64 * 1024 * 1024, { !isUnavailable }, limited = true)
                    if (read is ReadResult.ReadSuccess && !isUnavailable) read.bytes.toString(Charsets.UTF_8) else null
                }.getOrNull()
                onEntry(position, text)
            }
        }
    }

    /** 移除该章缓存的全部元数据. */
    private fun detachChapterMetadata(href: String) {
        // Drops all five metadata maps for href; the text entry itself is left to the cache.
        setsByHref.remove(href)
        rangesByHref.remove(href)
        sectionsByHref.remove(href)
        mappingsByHref.remove(href)
        linksByHref.remove(href)
    }

    companion object {
        /** 将章节 HTML 解析为旧基准文本及其软换行、列表标记与显示替换区间。 */
        fun parseText(xml: String): ParsedLegacyChapter {
            // The preference is read on every call and changes how the parser lays out the text.
            val showPage = AppSettings.getInstance().prefs.getBoolean("IsShowPage", false)
            // A fresh parser per call, since its line-break, marker and span lists belong to one
            // parse.
            val parser = HtmlSpanParser(TextPaint())
            val legacyText = parser.parseHtml(xml, true, showPage)
            val softLineBreakOffsets = parser.lineBreaks.toSet()
            // Each marker is a [start, end) pair, turned into start until end.
            val syntheticListMarkerRanges = parser.listMarkers.map { it[0] until it[1] }
            val displayTextReplacements = parser.spanRecords.mapNotNull { range ->
                val start = range.location
                val end = range.length + start
                // Records outside the parsed text or empty are dropped.
                if (start < 0 || end > legacyText.length || end <= start) return@mapNotNull null
                val sourceText = legacyText.subSequence(start, end).toString()
                // Only these two exact data values produce a replacement; any other record is
                // dropped.
                val transform = when (range.data) {
                    "SGREEK" -> TextTransform.SGREEK
                    "shebrew" -> TextTransform.SHEBREW
                    else -> return@mapNotNull null
                }
                val legacyRange = start until end
                // The record's tag, when present, is the raw source to convert; otherwise the
                // legacy text itself is used.
                val rawText = range.tag.ifEmpty { sourceText }
                val converter: (String) -> String = when (transform) {
                    TextTransform.SGREEK -> GreekNormalizer::normalize3
                    TextTransform.SHEBREW -> HebrewNormalizer::normalize
                }
                val displayText = DisplayTextConverter.convert(converter, rawText)
                // 希伯来文转换但原文不含希伯来字母时, 按后缀转换结果对齐边界
                val alignBySuffix = transform == TextTransform.SHEBREW &&
                    rawText.none { '\u0590' <= it && it < '\u0600' }

                // Maps display offsets to raw offsets. Each raw prefix (or, when aligning by
                // suffix, each raw suffix) is converted, and if the conversion is a prefix of
                // displayText its length maps to that raw offset. For example, raw "ab" converted
                // letter by letter to "AB" gives displayToRaw[1] = 1. Unmatched offsets stay -1.
                val displayToRaw = IntArray(displayText.length + 1) { -1 }
                for (rawOffset in 0..rawText.length) {
                    val part = if (alignBySuffix) {
                        DisplayTextConverter.convert(converter, rawText.substring(rawOffset))
                    } else {
                        DisplayTextConverter.convert(converter, rawText.substring(0, rawOffset))
                    }
                    if (part.length <= displayText.length && displayText.startsWith(part)) {
                        displayToRaw[part.length] = rawOffset
                    }
                }
                // The ends are pinned regardless. In suffix mode they are reversed: display start
                // maps to raw end and display end to raw start.
                displayToRaw[0] = if (alignBySuffix) rawText.length else 0
                displayToRaw[displayText.length] = if (alignBySuffix) 0 else rawText.length

                // The inverse mapping. A later display offset overwrites an earlier one with the
                // same raw offset.
                val rawToDisplay = IntArray(rawText.length + 1) { -1 }
                displayToRaw.forEachIndexed { displayOffset, mappedRaw ->
                    if (mappedRaw >= 0 && mappedRaw < rawToDisplay.size) rawToDisplay[mappedRaw] = displayOffset
                }

                // Walks raw text against the legacy text char by char. For example, raw "a&amp;b"
                // against "a&b" records raw 1→1, 6→2 and 7→3.
                val rawToLegacy = IntArray(rawText.length + 1) { -1 }
                val legacyToRaw = IntArray(sourceText.length + 1) { -1 }
                rawToLegacy[0] = 0
                legacyToRaw[0] = 0
                var legacyIndex = 0
                var rawIndex = 0
                while (rawIndex < rawText.length && legacyIndex < sourceText.length) {
                    // 原文中的 HTML 实体按解码后的字符对齐
                    val entity: Pair<Int, String>? =
                        if (rawIndex >= 0 && rawIndex < rawText.length && rawText[rawIndex] == '&') {
                            val semicolon = rawText.indexOf(';', rawIndex + 1)
                            if (semicolon >= 0) {
                                val entityEnd = semicolon + 1
                                val token = rawText.substring(rawIndex, entityEnd)
                                val decoded: String? = when (token) {
                                    "&gt;" -> ">"
                                    "&lt;" -> "<"
                                    "&amp;" -> "&"
                                    "&quot;" -> "\""
                                    else -> if (!token.startsWith("&#")) {
                                        null
                                    } else {
                                        var number = token.substring(2, token.length - 1)
                                        val radix = if (number.startsWith('x')) 16 else 10
                                        if (radix == 16) number = number.drop(1)
                                        // "&#65;" and "&#x41;" both decode to "A". An unparsable
                                        // number decodes to a space.
                                        number.toIntOrNull(radix)?.toChar()?.toString() ?: " "
                                    }
                                }
                                decoded?.let { entityEnd to it }
                            } else null
                        } else null
                    // The entity is consumed as a unit only if its decoded text appears at the
                    // current legacy position.
                    if (entity != null && sourceText.startsWith(entity.second, legacyIndex)) {
                        rawIndex = entity.first
                        legacyIndex += entity.second.length
                    } else {
                        // The first unmatched character ends the walk, leaving alignment
                        // incomplete.
                        if (rawText[rawIndex] != sourceText[legacyIndex]) break
                        rawIndex++
                        legacyIndex++
                    }
                    rawToLegacy[rawIndex] = legacyIndex
                    legacyToRaw[legacyIndex] = rawIndex
                }
                // A full projection requires both texts to be consumed exactly. Otherwise only the
                // start and end boundaries map.
                val projection = if (rawIndex == rawText.length && legacyIndex == sourceText.length) {
                    LegacySourceBoundaryProjection(rawToLegacy, legacyToRaw)
                } else {
                    // 无法逐字对齐时只保留首尾边界
                    rawToLegacy.fill(-1)
                    legacyToRaw.fill(-1)
                    rawToLegacy[0] = 0
                    rawToLegacy[rawText.length] = sourceText.length
                    legacyToRaw[0] = 0
                    legacyToRaw[sourceText.length] = rawText.length
                    LegacySourceBoundaryProjection(rawToLegacy, legacyToRaw)
                }

                // display→legacy is composed through raw; any unmapped step leaves -1.
                val displayToLegacy = IntArray(displayText.length + 1) { -1 }
                displayToRaw.forEachIndexed { displayOffset, mappedRaw ->
                    if (mappedRaw >= 0 && mappedRaw < projection.rawBoundaryToLegacy.size) {
                        displayToLegacy[displayOffset] = projection.rawBoundaryToLegacy[mappedRaw]
                    }
                }
                // legacy→display is composed through raw the same way.
                val legacyToDisplay = IntArray(sourceText.length + 1) { -1 }
                projection.legacyBoundaryToRaw.forEachIndexed { legacyOffset, mappedRaw ->
                    if (mappedRaw >= 0 && mappedRaw < rawToDisplay.size) {
                        legacyToDisplay[legacyOffset] = rawToDisplay[mappedRaw]
                    }
                }
                DisplayTextReplacement(legacyRange, displayText, displayToLegacy, legacyToDisplay)
            }
            return ParsedLegacyChapter(
                legacyText,
                softLineBreakOffsets,
                syntheticListMarkerRanges,
                displayTextReplacements
            )
        }

        /** 收集指定类型 span 的有效区间。 */
        private fun <T> addSpanRanges(
            target: MutableList<IntRange>,
            text: SpannableStringBuilder,
            spanClass: Class<T>
        ) {
            // Skips detached or empty spans, the same rule buildOffsetMapping uses for links.
            val spans = text.getSpans(0, text.length, spanClass)
            for (span in spans) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                if (start >= 0 && end > start) target.add(start until end)
            }
        }
    }
}
