package body

import app.result.ResultBase

/**
 * A readable resource of the reader (a publication entry or a transformed copy of one). Reads
 * answer a ResultBase: ResultSuccess with the value or ResultFailure with the error. Closing
 * releases the resource; reads after close fail.
 */
interface SessionRef : AutoCloseable {
    /** The handle describing where the resource comes from (may be null). */
    fun metadataHandle(): Any?

    /** The resource's properties. */
    suspend fun readMetadata(): ResultBase

    /** The resource's body result (read after the content, it is what a full read ends with). */
    suspend fun readBody(): ResultBase

    /** The bytes in [range] (inclusive), or all of them for null, as a ByteArray. */
    suspend fun readWith(range: LongRange?): ResultBase

    override fun close()
}
