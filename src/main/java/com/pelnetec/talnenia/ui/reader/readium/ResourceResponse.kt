/*
 * Wraps a SessionRef so its content is read from the delegate once, copied into memory and served
 * from there afterwards. The first readMetadata or readWith call fetches the full bytes, reads the
 * delegate's body result, closes the delegate and caches both; later calls slice or return the
 * cached copy. readBody returns the cached body result when present, else asks the delegate
 * directly. A per-instance mutex serializes fetches, a monitor guards the mutable fields, and
 * close zeroes the cached bytes before releasing the delegate and calling the two overridable
 * hooks.
 */
package com.pelnetec.talnenia.ui.reader.readium

import body.SessionRef
import app.error.ResponseClosedException
import app.result.ResultBase
import app.result.ResultFailure
import app.result.ResultSuccess
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

open class ResourceResponse(source: SessionRef) : SessionRef {
    private var delegate: SessionRef? = source
    private val metadata = source.metadataHandle()
    private val mutex = Mutex()
    private val monitor = Any()
    private var cachedBytes: ByteArray? = null
    private var cachedResult: ResultBase? = null
    private var closed = false

    companion object {
        /**
         * Shared by all instances, so only one fetch runs at a time across every response.
         */
        private val sharedMutex = Mutex()
    }

    override fun metadataHandle() = metadata

    /**
     * Hands back the whole cached byte array as the metadata value.
     */
    override suspend fun readMetadata(): ResultBase = withBytes { it }

    override suspend fun readBody(): ResultBase = readCached()

    override suspend fun readWith(range: LongRange?): ResultBase = withBytes { bytes ->
        if (range == null) {
            bytes
        } else {
            // E.g. with 10 bytes, range 2..20 gives bytes 2 to 9, while range 15..20 clamps to
            // start 10 and end 10, an empty array.
            val start = range.first.coerceIn(0L, bytes.size.toLong()).toInt()
            val end = (minOf(range.last, bytes.size - 1L) + 1).coerceAtLeast(start.toLong()).toInt()
            bytes.copyOfRange(start, end)
        }
    }

    override fun close() {
        val delegateToClose = synchronized(monitor) {
            // A second close returns here, so the delegate is closed and the hooks run at most
            // once.
            if (closed) return
            closed = true
            cachedBytes?.let { it.fill(0) }
            cachedBytes = null
            cachedResult = null
            val oldDelegate = delegate
            delegate = null
            oldDelegate
        }
        try {
            delegateToClose?.close()
        } finally {
            clearBuffers()
            clearState()
        }
    }

    open fun clearBuffers() {}

    open fun clearState() {}

    private suspend fun readCached(): ResultBase {
        val active = synchronized(monitor) {
            if (closed) return closedResponse()
            cachedResult?.let { return it }
            delegate
        }
        // Before any bytes are cached, this result comes straight from the delegate and is not
        // stored.
        return active?.readBody() ?: closedResponse()
    }

    private suspend fun withBytes(action: (ByteArray) -> Any?): ResultBase = mutex.withLock {
        synchronized(monitor) {
            if (closed) return closedResponse()
            cachedBytes?.let { return ResultSuccess(action(it)) }
        }
        // A null delegate here means an earlier failed fetch already released it.
        val active = synchronized(monitor) { delegate } ?: return closedResponse()
        // Fetched bytes that do not end up cached are wiped on the way out
        var pendingBytes: ByteArray? = null
        try {
            val bytesResult = try {
                fetch(active)
            } catch (e: Throwable) {
                try {
                    closeQuietly(active)
                } catch (closeError: Throwable) {
                    // Keeps the fetch error as the one thrown and attaches the close error to it.
                    if (closeError !== e) e.addSuppressed(closeError)
                }
                throw e
            }
            val bytes = when (bytesResult) {
                is ResultFailure -> {
                    closeQuietly(active)
                    return ResultFailure(bytesResult.value)
                }
                is ResultSuccess -> bytesResult.value as ByteArray
            }
            pendingBytes = bytes
            val terminal = try {
                active.readBody()
            } catch (e: Throwable) {
                closeQuietly(active)
                throw e
            }
            closeQuietly(active)
            synchronized(monitor) {
                // If close ran during the fetch, nothing is cached and the finally block wipes the
                // fetched bytes.
                if (closed) return closedResponse()
                cachedBytes = bytes
                cachedResult = terminal
                pendingBytes = null
                return ResultSuccess(action(bytes))
            }
        } finally {
            pendingBytes?.let { it.fill(0) }
        }
    }

    open suspend fun fetch(resource: SessionRef): ResultBase {
        sharedMutex.lock()
        try {
            val isClosed = synchronized(monitor) { closed }
            if (isClosed) return closedResponse()
            return when (val result = resource.readWith(null)) {
                is ResultSuccess -> ResultSuccess((result.value as ByteArray).copyOf())
                is ResultFailure -> ResultFailure(result.value)
            }
        } finally {
            sharedMutex.unlock()
        }
    }

    private fun closeQuietly(m: SessionRef) {
        // Detaching first makes later reads report a closed response instead of reusing this
        // delegate; clearBuffers still runs if close throws.
        synchronized(monitor) { delegate = null }
        try {
            m.close()
        } finally {
            clearBuffers()
        }
    }

    private fun closedResponse(): ResultFailure =
        ResultFailure(ResponseClosedException("资源响应已关闭", 1))
}
