/*
 * Serves decrypted entries from a WDRM v2 container. The constructor opens either a handle from
 * the cache provider or the file itself, maps the zip directory by name, and checks every
 * descriptor entry against it. It copies the master key and then zeroes the caller's array.
 * readBytes lazily builds one ContentDecryptor per href, caches it, and checks isCurrent before
 * and after each read, closing the session when that check fails. The file, cache, key copy and
 * name map are guarded by lock, and release tears them down once, reporting telemetry first.
 */
package com.pelnetec.talnenia.drm

import drm.ContentDecryptor
import drm.DrmDescriptor
import drm.DrmZipEntry
import drm.ZipDirectoryParser
import app.epub.util.DrmFormat
import java.io.File
import java.io.RandomAccessFile
import app.reader5.ReaderContentRights
import app.reader5.ReaderStore

/** WDRM v2 格式的阅读会话：从容器文件按条目解密内容。 */
internal class BookDrmSession(
    file: File,
    private val book: DrmDescriptor,
    masterKey: ByteArray,
    private val contentRights: ReaderContentRights,
    private val isCurrent: () -> Boolean,
    private val cacheProvider: CacheProvider?,
    private val onSessionFailure: () -> Unit,
) : ReaderStore, DiagnosticReporter {
    /**
     * Timing source for every duration here. Nanosecond differences are clamped at zero before
     * being divided down to milliseconds.
     */
    private val monotonicNanos: () -> Long = { System.nanoTime() }
    private val terminal = ReasonLatch()
    override val currentReason: DiagnosticReason? get() = terminal.currentReason
    override val store: DrmFormat = DrmFormat.WDRM_V2
    private val lock = Any()
    private var raf: RandomAccessFile? = null
    /**
     * Decryptors keyed by href, created on first read and closed on release. Its size is reported
     * in the preparation stats.
     */
    private val sessionCache = LinkedHashMap<String, ContentDecryptor>()
    private val entriesById =
        book.entries.associateBy { it.path }
    /**
     * Live key set of entriesById, so exists accepts only paths listed in the descriptor.
     */
    private val validIds = entriesById.keys
    /**
     * Private copy of the master key. The constructor zeroes the caller's array, and release
     * zeroes this copy.
     */
    private val key = masterKey.copyOf()
    private var byName: Map<String, DrmZipEntry> = emptyMap()
    @Volatile
    private var closed = false
    /**
     * Counts and times every currency check. closeTelemetry reads it under its own monitor.
     */
    private val stats = Stopwatch()
    private val openMs: Long
    private var validationMs: Long = 0
    @Volatile
    private var telemetry: TelemetrySession? = null
    @Volatile
    private var firstChapterFromCache = false

    override val isClosed: Boolean get() = closed

    init {
        val start = monotonicNanos()
        try {
            val opened = cacheProvider?.takeHandle(book)
            raf = opened?.file ?: RandomAccessFile(file, "r")
            val directoryStart = monotonicNanos()
            val zipEntries = opened?.entries ?: ZipDirectoryParser.readCentralDirectory(requireNotNull(raf))
            byName = zipEntries.associateBy { it.name }
            // Prefers the cached handle's measured time. Otherwise a 2_500_000 ns directory read,
            // for example, becomes 2 ms.
            validationMs = opened?.validationMs
                ?: ((monotonicNanos() - directoryStart).coerceAtLeast(0L) / 1_000_000L)
            // 校验每个条目的存储方式与密文长度。
            for (entry in entriesById.values) {
                // Every descriptor entry must exist in the zip directory. A missing name throws,
                // and the catch closes the session.
                val zipEntry = requireNotNull(byName[entry.path])
                // Entries must be stored undeflated, and sizes must add up: plainLength 1000 with
                // chunkCount 2 requires compressedSize 29 + 1000 + 32 = 1061.
                require(
                    zipEntry.storedDeflate == 0 &&
                        zipEntry.compressedSize == 29 + entry.plainLength + entry.chunkCount * 16L
                )
            }
        } catch (error: Exception) {
            // Releases whatever was opened before rethrowing. The finally block still records
            // openMs and zeroes masterKey.
            close()
            throw error
        } finally {
            openMs = (monotonicNanos() - start).coerceAtLeast(0L) / 1_000_000L
            masterKey.fill(0)
        }
    }

    override fun exists(href: String) = href in validIds

    /**
     * Delegates to readBytes with no decrypt function, so the entry is read with readAll.
     */
    override fun writeBytes(href: String, isStart: Boolean, data: ByteArray): ByteArray? {
        return readBytes(href, null)
    }

    /**
     * Returns the descriptor's plainLength for the path, or null when the path is unknown or the
     * session is closed. A stale session is closed first, so it then yields null.
     */
    override fun getIdByKey(key: String): Long? {
        if (!isCurrent()) {
            report(DiagnosticReason.NOT_CURRENT)
            close()
        }
        synchronized(lock) {
            if (closed) return null
            return entriesById[key]?.plainLength
        }
    }

    override fun report(reason: DiagnosticReason) = terminal.report(reason)

    /**
     * release runs under lock, and untracking still happens if release throws.
     */
    override fun close() {
        try {
            synchronized(lock) {
                release()
            }
        } finally {
            DrmResourceRegistry.untrack(this)
        }
    }

    override fun getContentRights(): ReaderContentRights = contentRights

    /**
     * 登记遥测会话；若会话已关闭或已登记过遥测，立即向传入的遥测上报一次关闭事件。
     */
    fun attachTelemetry(value: TelemetrySession, fromCache: Boolean) {
        synchronized(lock) {
            if (!closed && telemetry == null) {
                firstChapterFromCache = fromCache
                telemetry = value
            } else {
                value.reportClosed(
                    durations = null,
                    closeReason = terminal.currentReason,
                    preparationStats = null,
                )
            }
        }
    }

    /**
     * Sends the first-chapter event at most once per telemetry session, and only while the session
     * is started and unfinished. Negative times become 0, downloadBytes is always 0, and sink
     * failures are swallowed.
     */
    override fun setCopyLimit(firstChapterMs: Long) {
        val downloadBytes = 0L
        val session = telemetry ?: return
        val fromCache = firstChapterFromCache
        synchronized(session) {
            if (session.finished || !session.started || session.firstChapterReported) {
                return
            }
            session.firstChapterReported = true
            val elapsedMs = firstChapterMs.coerceAtLeast(0L)
            session.analytics.track(
                "drm_first_chapter",
                mapOf(
                    "resourceId" to session.resourceId,
                    "timeToFirstChapterMs" to elapsedMs,
                    "fromCache" to fromCache,
                    "downloadBytes" to downloadBytes,
                ),
            )
            runCatching {
                session.eventSink.invoke(
                    mapOf(
                        "e_event" to "first_chapter",
                        "n_first_chapter_ms" to elapsedMs,
                        "b_from_cache" to fromCache,
                        "n_download_bytes" to downloadBytes,
                    ),
                )
            }
        }
    }

    override fun setTtsEnabled(allowed: Boolean) {
        // Reports an open at stage "parse" with code -2, passing the flag as contentReady.
        telemetry?.reportOpen(success = false, contentReady = allowed, fromCache = firstChapterFromCache, failureStage = "parse", failureCode = -2)
    }

    override fun setSearchAndSelection(success: Boolean, search: Boolean) {
        val session = telemetry ?: return
        // Reports the open with code -1. On success, the content-rights event is sent at most once
        // per started, unfinished session.
        session.reportOpen(success, search, firstChapterFromCache, "parse", -1)
        if (success) {
            val rights = contentRights
            synchronized(session) {
                if (!session.finished && session.started && !session.contentRightsReported) {
                    session.contentRightsReported = true
                    runCatching {
                        session.eventSink.invoke(
                            mapOf(
                                "e_event" to "content_rights",
                                "n_copy_limit" to rights.copyLimit,
                                "b_tts_allowed" to rights.ttsAllowed,
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun closeTelemetry(session: TelemetrySession) {
        // Converts nanoseconds to milliseconds by integer division, so a totalNanos of 3_400_000
        // reports 3.
        val durations = synchronized(stats) {
            CheckStats(stats.count, stats.totalNanos / 1_000_000L, stats.maxNanos / 1_000_000L)
        }
        session.reportClosed(
            durations = durations,
            closeReason = currentReason,
            preparationStats = PreparationStats(entriesById.size, sessionCache.size, openMs, validationMs),
        )
    }

    /**
     * Calls to isCurrent() in this class resolve to this member rather than the constructor
     * lambda, so every currency check is timed into stats.
     */
    private fun isCurrent(): Boolean {
        val start = monotonicNanos()
        try {
            return isCurrent.invoke()
        } finally {
            stats.record(monotonicNanos() - start)
        }
    }

    override fun readBytes(href: String, decrypt: ((ContentDecryptor) -> ByteArray)?): ByteArray? {
        // 读取前后各校验一次会话是否仍然有效。
        if (!isCurrent()) {
            report(DiagnosticReason.NOT_CURRENT)
            close()
        }
        // Uses the caller's decrypt function when one is given, otherwise readAll.
        val readEntry: (ContentDecryptor) -> ByteArray? = { decryptor ->
            if (decrypt != null) decrypt(decryptor) else decryptor.readAll()
        }
        var terminateAfter = false
        val plain = synchronized(lock) {
            if (closed) return@synchronized null
            val entry = entriesById[href] ?: return@synchronized null
            try {
                // Built once per href and reused by later reads until release.
                val decryptor = sessionCache.getOrPut(href) {
                    val zipEntry = requireNotNull(byName[href])
                    ContentDecryptor(StoredEntryReader(this, zipEntry), book, entry, key)
                }
                readEntry(decryptor)
            } catch (error: Exception) {
                terminateAfter = true
                report(DiagnosticReason.SESSION_FAILED)
                release()
                null
            }
        }
        // Untracking and the failure callback run outside lock, and exceptions from the callback
        // are swallowed.
        if (terminateAfter) {
            DrmResourceRegistry.untrack(this)
            runCatching { onSessionFailure() }
        }
        // If the session went stale during the read, the result is zeroed and discarded.
        if (!isCurrent()) {
            plain?.fill(0)
            report(DiagnosticReason.NOT_CURRENT)
            close()
            return null
        }
        return plain
    }

    private fun release() {
        // The closed flag makes release run only once, so later close calls only untrack.
        if (closed) return
        closed = true
        // 关闭时上报一次耗时与准备统计。
        telemetry?.let(::closeTelemetry)
        // Cleared only after the telemetry report above, which reads sessionCache.size.
        sessionCache.values.forEach(ContentDecryptor::close)
        sessionCache.clear()
        key.fill(0)
        byName = emptyMap()
        raf?.close()
        raf = null
    }

}
