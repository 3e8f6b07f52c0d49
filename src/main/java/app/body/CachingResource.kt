/*
 * Wraps another Body so its bytes are read once through ChannelReceiver.readAll and passed through
 * the subclass transform. The result is kept in cached, and contentLength, readBytes and slice all
 * answer from it. A failed read or transform is cached as well, and the size and range reads
 * return its value as a new ResultFailure.
 */
package app.body

import app.channel.ChannelReceiver
import app.result.ResultBase
import app.core.AbsoluteUrl
import app.result.ResultFailure
import app.result.ResultSuccess
import regex.HttpRequests

abstract class CachingResource(
    val resource: Body
) : Body {

    /**
     * Null until the first load; after that every call returns this stored value, whether it is a
     * success or a failure.
     */
    var cached: ResultBase? = null

    // Reads and transforms the resource once, then serves the cached result.
    suspend fun load(): ResultBase {
        cached?.let { return it }
        val raw = ChannelReceiver.readAll(resource)
        val transformed = transform(raw)
        cached = transformed
        return transformed
    }

    abstract suspend fun transform(q: ResultBase): ResultBase

    private suspend fun readSize(): ResultBase {
        val q = load()
        when (q) {
            is ResultSuccess -> {
                // Example: a cached array of 10 bytes yields ResultSuccess(10L).
                val size = (q.value as ByteArray).size.toLong()
                return ResultSuccess(size)
            }
            is ResultFailure -> return ResultFailure(q.value)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private suspend fun readRange(range: LongRange?): ResultBase {
        val q = load()
        when (q) {
            is ResultSuccess -> {
                val bytes = q.value as ByteArray
                if (range != null) {
                    val requested = range
                    // Covers indices 0 to size-1, so 0..9 for 10 bytes and the empty range 0..-1
                    // for no bytes; the requested range is combined with it and checked before
                    // slicing.
                    val available = LongRange(0L, bytes.size.toLong() - 1L)
                    val intersection = HttpRequests.intersect(requested, available)
                    HttpRequests.checkRange(intersection)
                    val indices = intersection.map { it.toInt() }
                    return ResultSuccess(bytes.sliceArray(indices))
                }
                // A null range means the whole body, so the cached result is returned unchanged.
                return load()
            }
            is ResultFailure -> return ResultFailure(q.value)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override suspend fun contentLength(): ResultBase = readSize()

    /**
     * This returns the cached transformed bytes, consistent with contentLength and slice.
     */
    override suspend fun readBytes(): ResultBase = load()

    override fun peekCache(): AbsoluteUrl? = null

    override suspend fun slice(range: LongRange?): ResultBase = readRange(range)

    /**
     * Only the wrapped resource is closed; cached keeps its value.
     */
    override fun close() = resource.close()
}
