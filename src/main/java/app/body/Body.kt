package app.body

import app.core.AbsoluteUrl
import app.result.ResultBase

/**
 * A resource that can be read. Each read answers a ResultSuccess with the value or a
 * ResultFailure with the error: [slice] the bytes in a range (all of them for a null range),
 * [contentLength] how many bytes there are, [readBytes] what the resource's source gives for it as
 * a whole (a ByteBody answers its ReadOnlyMap), [peekCache] the url it was read from, when known.
 */
interface Body : AutoCloseable {
    suspend fun contentLength(): ResultBase

    suspend fun readBytes(): ResultBase

    fun peekCache(): AbsoluteUrl?

    suspend fun slice(range: LongRange?): ResultBase

    override fun close()
}
