/*
 * Downloads one file into a local cache file over HTTP, resuming from the validated bytes already
 * on disk and retrying at most once after a network error. `downloadWithRetry` drives the loop: it
 * checks cancellation and network permission, takes a client from `clientFactory`, and calls
 * `fetchRange`. `fetchRange` sends a Range request, validates the reply with `ContentRangeParser`,
 * records or deletes the resume record through `saveResumeInfo`, and streams the body through
 * `writeStream`. Callbacks read from the `BookStoreHelper` act as the cancel check (`source`), the
 * network-permission predicate (`store`) and range approval (`extra`), and they receive the status
 * (`holder`) and progress (`tag`). The `cancelled` flag and `activeCall` are shared between the
 * download thread and `cancel()`.
 */
package app.download

import app.callbacks.ActionDispatcher
import app.callbacks.DispatchLambda
import app.callbacks2.BooleanProvider
import app.callbacks2.ReceiverDispatcher
import app.core3.BookStoreHelper
import app.util7.WorkUtils
import com.google.android.gms.internal.measurement.g5_2
import com.stripe.android.paymentsheet.navigation.a_2
import com.pelnetec.talnenia.tools.download.DownloadAction
import com.pelnetec.talnenia.ui.reader.readium.ReadiumDiskCache
import dy.j_2
import ht.k_2
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kw.i_2
import yx.a0_2
import yx.f0_2

internal class DownloadTask(
    val clientFactory: BooleanProvider,
    val onRetry: a_2,
) {
    /**
     * Volatile so that a `cancel()` from another thread is seen by the next `ensureActive`. It is
     * only ever set to true, so once cancelled every later `ensureActive` throws.
     */
    @Volatile
    var cancelled = false

    /**
     * Holds the call currently in flight so `cancel()` can reach it. `fetchRange` sets it only
     * from null and clears it only while it still holds that same call.
     */
    val activeCall = AtomicReference<j_2?>(null)

    fun fetchRange(
        factory: a0_2,
        cache: ReadiumDiskCache,
        helper: BookStoreHelper,
    ): DownloadResult {
        // Used as a predicate that returns true while the download may go on; a false result
        // throws through `ensureActive`.
        val cancelCheck = helper.source as () -> Boolean
        ensureActive(cancelCheck)
        val cacheDir = cache.cacheDirectory
        // Creates the parent folders so that the `RandomAccessFile` in `writeStream` can create
        // the file.
        cacheDir.parentFile?.mkdirs()
        // The validated cached size is the resume offset. With 0 the whole file is requested.
        val length = WorkUtils.cachedFileSizeIfValid(cacheDir, cache.accumulatedSize, cache.entries as String)
        val request = BookStoreHelper(17)
        request.setUrl(cache.keyFactory as String)
        // "bytes=0-" still asks for the whole file, which a server may answer with either 200 or
        // 206.
        request.setHeader("Range", "bytes=$length-")
        // The identity coding asks for no compression, so the offsets and lengths in the response
        // match the bytes stored on disk.
        request.setHeader("Accept-Encoding", "identity")
        for (entry in (cache.store as Map<*, *>).entries) {
            request.setHeader(entry.key as String, entry.value as String)
        }
        val call = factory.b(request.buildRequest())
        // Registers the call. If another call is already registered, this throws
        // `IllegalStateException`; if the slot was freed between the failed swap and the check,
        // the swap is tried again.
        spin1@ while (!activeCall.compareAndSet(null, call)) {
            while (true) {
                if (activeCall.get() == null) continue@spin1
                else throw IllegalStateException("一个传输实例不能并发复用")
            }
        }
        try {
            ensureActive(cancelCheck)
            // Re-reads the validated cached size so the permission predicate sees how many bytes
            // are still left before any network traffic.
            checkNetworkPermission(
                remainingLength(
                    cache.accumulatedSize,
                    WorkUtils.cachedFileSizeIfValid(cacheDir, cache.accumulatedSize, cache.entries as String)
                ),
                helper
            )
            val response = try {
                // Only I/O errors while executing the call become `NetworkException`, the one type
                // `downloadWithRetry` retries on.
                call.f()
            } catch (e: IOException) {
                throw NetworkException(e)
            }
            // `use` closes the response on every exit, including the early returns below.
            response.use {
                val status = response.d
                val body = response.g
                ensureActive(cancelCheck)
                // The `holder` callback receives the status, the requested offset and this body
                // length (-1 when unknown) before the range is validated.
                val bodyLength = body?.b() ?: -1L
                (helper.holder as (Int, Long, Long) -> Unit).invoke(status, length, bodyLength)
                val parseContentRange = ContentRangeParser.parseContentRange(
                    response.d,
                    length,
                    bodyLength,
                    f0_2.i("Content-Range", response),
                    cache.accumulatedSize,
                )
                val responseTotal = parseContentRange.total
                val responseStart = parseContentRange.start
                // A reply starting at 0 after a nonzero offset was requested means the file will
                // be rewritten from the beginning. The old resume record is therefore removed
                // first, and failing to delete it aborts the download.
                if (length > 0L && responseStart == 0L && WorkUtils.resumeFileFor(cacheDir).let { it.exists() && !it.delete() }) {
                    throw IOException("无法撤销下载续传凭据")
                }
                // A false answer from the approval callback stops the download as a cancellation,
                // not as an I/O error.
                if (!(helper.extra as (RangeSpec) -> Boolean).invoke(parseContentRange)) {
                    throw CancellationException("下载等待授权")
                }
                checkNetworkPermission(remainingLength(responseTotal, responseStart), helper)
                // A 416 at the full length means the file is already complete. Nothing is written,
                // and the total is reported as both bytes done and total.
                if (parseContentRange.completedWithoutWrite) {
                    return DownloadResult(responseTotal, responseTotal)
                }
                val nonNullBody = body ?: throw IOException("下载响应体为空")

                // Resume is treated as supported when the server already answered with a range or
                // advertises byte ranges.
                val resumable = status == 206 ||
                        f0_2.i("Accept-Ranges", response) == "bytes"
                saveResumeInfo(cache, parseContentRange, resumable)

                return writeStream(
                    cacheDir,
                    parseContentRange,
                    nonNullBody.k().B0(),
                    helper
                )
            }
        } catch (e: Exception) {
            // If the task was cancelled meanwhile, the `CancellationException` thrown here
            // replaces the original error.
            ensureActive(cancelCheck)
            throw e
        } finally {
            // Clears only this call, leaving any call registered by another fetch in place.
            activeCall.compareAndSet(call, null)
        }
    }

    fun cancel() {
        // The flag is set before the active call is touched, so any check after this point throws.
        cancelled = true
        activeCall.get()?.d()
    }

    fun ensureActive(action: () -> Boolean ) {
        // Throws when `cancel()` has run or when the given predicate returns false.
        if (cancelled || !action()) {
            throw CancellationException("下载已取消")
        }
    }

    fun checkNetworkPermission(
        remainingLength: Long?,
        helper: BookStoreHelper
    ) {
        // The predicate receives the bytes still to fetch, or null when the total is unknown. A
        // refusal cancels the whole task, so every later check fails too.
        if (!(helper.store as (Long?) -> Boolean).invoke(remainingLength)) {
            cancel()
            throw CancellationException("下载等待网络授权")
        }
    }

    fun writeStream(
        file: File,
        range: RangeSpec,
        stream: InputStream,
        helper: BookStoreHelper,
    ): DownloadResult {
        val start = range.start
        val total = range.total
        checkNetworkPermission(remainingLength(total, start), helper)
        val progress = helper.tag as (Long, Long) -> Unit
        val cancelCheck = helper.source
        // Mode "rw" creates the file if it is missing and keeps existing bytes, which resuming
        // relies on.
        val raf = RandomAccessFile(file, "rw")
        var writtenBytes = 0L
        var currentByteOffset = start
        try {
            // A download from offset 0 truncates the file so that bytes from an older, longer copy
            // do not remain past the new end.
            if (start == 0L) {
                raf.setLength(0L)
            }
            raf.seek(start)
            val buffer = ByteArray(8192)
            var lastReportTime = 0L
            while (true) {
                // Checks run both before and after the blocking read, so a cancel or permission
                // change during a stalled read takes effect as soon as the read returns.
                ensureActive(cancelCheck as () -> Boolean)
                checkNetworkPermission(remainingLength(total, currentByteOffset), helper)
                val readCount = try {
                    stream.read(buffer)
                } catch (e: IOException) {
                    throw NetworkException(e)
                }

                ensureActive(cancelCheck)
                checkNetworkPermission(remainingLength(total, currentByteOffset), helper)

                if (readCount < 0) break
                // A zero-byte read carries no data, so the loop simply reads again.
                if (readCount == 0) continue
                // Comparing against a subtracted limit cannot overflow. For example, with total
                // 1000 and offset 900, a read of 100 passes and a read of 101 fails. The same
                // bound applies to bytes written against the declared content length, and negative
                // (unknown) limits are not checked.
                if ((total < 0L || currentByteOffset <= total - readCount) &&
                    (
                            range.contentLength < 0L ||
                            writtenBytes <= range.contentLength - readCount.toLong()
                            )
                ) {
                    raf.write(buffer, 0, readCount)
                    val readDelta = readCount.toLong()
                    currentByteOffset += readDelta
                    writtenBytes += readDelta
                    val now = System.currentTimeMillis()
                    // Progress is reported at most once per 500 ms. Because `lastReportTime`
                    // starts at 0, the first chunk is reported at once.
                    if (now - lastReportTime >= 500L) {
                        progress(currentByteOffset, total)
                        lastReportTime = now
                    }
                } else {
                    throw IOException("下载正文超过申报长度")
                }
            }
            // With a known total, the offset must land exactly on it. A stream that ends early
            // throws `DownloadIncompleteException` instead of returning partial data.
            if (currentByteOffset < 0L || total >= 0L && currentByteOffset != total) {
                throw DownloadIncompleteException("下载未完成")
            }
            // Forces the written bytes to storage before the result reports completion.
            raf.fd.sync()
        } catch (throwable: Throwable) {
            g5_2.g(raf, throwable)
            throw throwable
        }
        raf.close()
        // One final report is always sent, because throttling may have skipped the last chunk.
        progress(currentByteOffset, total)
        return DownloadResult(currentByteOffset, total)
    }

    companion object {
        @JvmStatic
        fun downloadWithRetry(task: DownloadTask, cache: ReadiumDiskCache, action: DownloadAction, dispatcher: ActionDispatcher, lambda: DispatchLambda, receiver: ReceiverDispatcher): DownloadResult {
            val key = cache.entries as String
            val accumulatedSize = cache.accumulatedSize
            val holder = i_2(9)
            val factory = task.clientFactory
            val file = cache.cacheDirectory
            val helper = BookStoreHelper(action, dispatcher, lambda, holder, receiver, 12)
            var networkRetried = false
            while (true) {
                task.ensureActive(action)
                task.checkNetworkPermission(
                    remainingLength(accumulatedSize, WorkUtils.cachedFileSizeIfValid(file, accumulatedSize, key)),
                    helper
                )
                // Each attempt takes a fresh client from the factory.
                val client = factory.invoke() as a0_2
                try {
                    return task.fetchRange(client, cache, helper)
                } catch (e: NetworkException) {
                    task.ensureActive(action)
                    task.checkNetworkPermission(
                        remainingLength(
                            accumulatedSize,
                            WorkUtils.cachedFileSizeIfValid(file, accumulatedSize, key)
                        ),
                        helper
                    )
                    val sameClient = client.m_2 == (factory.invoke() as a0_2).m_2
                    // Rethrows the underlying I/O error when a retry was already made or when a
                    // newly produced client has the same `m_2`, which caps the loop at two
                    // attempts.
                    if (networkRetried || sameClient) {
                        throw e.ioException
                    }
                    val cachedSize = WorkUtils.cachedFileSizeIfValid(
                        file,
                        accumulatedSize,
                        key
                    )
                    // If the file on disk is longer or shorter than its validated size, both the
                    // file and its resume record are deleted so that unvalidated bytes are not
                    // resumed from.
                    if (cachedSize != file.length()) {
                        file.delete()
                        WorkUtils.resumeFileFor(file).delete()
                    }
                    // Failures of the `onRetry` callback are ignored so they cannot block the
                    // retry.
                    runCatching {
                        task.onRetry.invoke()
                    }
                    networkRetried = true
                }
            }
        }

        /** 服务端支持续传且本地已有部分与响应范围一致时写入续传凭据，否则删除。 */
        @JvmStatic
        fun saveResumeInfo(
            cache: ReadiumDiskCache,
            range: RangeSpec,
            allowed: Boolean
        ) {
            val cacheDir = cache.cacheDirectory
            val key = cache.entries as String
            val file = WorkUtils.resumeFileFor(cacheDir)
            val responseStart = range.start
            val responseTotal = range.total
            // Resume is recorded only when the bytes before the response start are already valid
            // for this total. A start of 0 needs nothing; otherwise the validated cached size must
            // equal the start.
            val sourceIdentityAvailable =
                responseStart == 0L || WorkUtils.cachedFileSizeIfValid(cacheDir, responseTotal, key) == responseStart
            if (allowed && sourceIdentityAvailable && responseTotal > 0L && key.isNotEmpty()) {
                // The record holds three lines: the digit 1, the SHA-256 hex of the key, and the
                // total.
                k_2.S(
                    file,
                    "1" +
                        "\n${WorkUtils.sha256Hex(key)}" +
                        "\n$responseTotal"
                )
            } else {
                file.delete()
            }
        }

        @JvmStatic
        fun remainingLength(total: Long, start: Long): Long? = if (total < 0L) null else (total - start).coerceAtLeast(0L)
    }
}
