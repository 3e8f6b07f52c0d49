/*
 * Serves a body's bytes in one of two modes chosen by kind, and the content field holds different
 * state in each. In kind 0 the transform is called as a suspend loader on the first read, its
 * ResultBase is kept in content, and both length and reads go through slice. In any other kind
 * every call goes through resolve. It runs the operation on the source body, swaps in the body the
 * transform builds from a LoadError when that fails, and stores the chosen body in content.
 */
package app.body

import app.core.AbsoluteUrl
import app.result.ResultBase
import app.result.ResultFailure
import app.result.ResultSuccess
import app.resource.LoadError
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.runBlocking
import regex.HttpRequests

/**
 * Kind 0: bytes loaded lazily by [transform], metadata in [source].
 * Other kinds: delegates to the body in [source], switching to the body
 * returned by [transform] when the first one fails.
 */
class ByteBody(
    @JvmField val source: Any?,
    @JvmField val transform: Function1<*, *>,
    @JvmField val kind: Int
) : Body {
    /**
     * Holds the loaded ResultBase in kind 0 and the chosen Body in other kinds; it stays null
     * until the first call.
     */
    @JvmField
    var content: Any? = null

    private fun doNothing() {}

    suspend override fun contentLength(): ResultBase {
        if (kind != 0) {
            return resolve { it.contentLength() }
        }
        // The length is taken from the whole loaded array, so asking for it forces the load.
        val sliced = slice(null)
        return when (sliced) {
            is ResultSuccess -> {
                ResultSuccess((sliced.value as ByteArray).size.toLong())
            }
            is ResultFailure -> {
                ResultFailure(sliced.error)
            }
            else -> {
                throw NoWhenBranchMatchedException()
            }
        }.also { return it }
    }

    suspend override fun readBytes(): ResultBase {
        if (kind != 0) {
            return resolve { it.readBytes() }
        }
        return slice(null)
    }

    override fun peekCache(): AbsoluteUrl? {
        return null
    }

    /**
     * Once a body is stored in content, later calls use it directly and never try the fallback
     * again. A null fallback keeps the source body, so its failure is returned and that body stays
     * the one used.
     */
    suspend fun resolve(function: suspend (Body) -> ResultBase): ResultBase {
        val cached = content as Body?
        if (cached != null) {
            return function.invoke(cached)
        }
        var current: Body = source as Body
        var result = function.invoke(current)
        if (result is ResultFailure) {
            val error = result.error as LoadError
            @Suppress("UNCHECKED_CAST")
            val fallback = (transform as Function1<Any?, Any?>).invoke(error) as Body?
            if (fallback != null) {
                current = fallback
                result = function.invoke(fallback)
            }
        }
        content = current
        return result
    }

    suspend override fun slice(range: LongRange?): ResultBase {
        if (kind != 0) {
            return resolve { it.slice(range) }
        }
        if (content as ResultBase? == null) {
            @Suppress("UNCHECKED_CAST")
            content = (transform as suspend () -> ResultBase).invoke()
        }
        if (range == null) {
            return content as ResultBase?
                ?: throw UninitializedPropertyAccessException("lateinit property _bytes has not been initialized")
        }
        // With a loaded array of 10 bytes, the range is clipped against 0..9 before the indices
        // are copied out.
        val normalized = HttpRequests.normalize(range)
        HttpRequests.validate(normalized)
        if (normalized.isEmpty()) {
            return ResultSuccess(ByteArray(0))
        }
        val cached = content as ResultBase?
            ?: throw UninitializedPropertyAccessException("lateinit property _bytes has not been initialized")
        if (cached is ResultSuccess) {
            val bytes = cached.value as ByteArray
            // Restrict the requested range to the available bytes
            val bounded = HttpRequests.intersect(normalized, LongRange(0L, bytes.size - 1L))
            HttpRequests.validate(bounded)
            val indices = bounded.map { it.toInt() }
            return ResultSuccess(bytes.sliceArray(indices))
        }
        if (cached !is ResultFailure) {
            throw NoWhenBranchMatchedException()
        }
        // A failed load is passed on as a new failure with the same error, and it is not retried,
        // because content is only filled while it is null.
        return ResultFailure(cached.error)
    }

    override fun close() {
        // In kind 0 content is a result, not a body, so nothing is closed.
        if (kind != 0) {
            (content as Body?)?.close()
        }
    }

    public override fun toString(): String {
        if (kind != 0) {
            return super.toString()
        }
        val simpleName = ByteBody::class.java.simpleName
        // Blocks the calling thread on contentLength, which in kind 0 may run the loader from
        // inside toString.
        val bytes = runBlocking(EmptyCoroutineContext) { contentLength() }
        return simpleName + "(" + bytes + " bytes)"
    }
}
