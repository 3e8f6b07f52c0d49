/*
 * Presents a Body in one of two modes, stored in variant. Mode 0 is used when the wrapper is built
 * from a function, which is wrapped in a DispatchingSuspendLambda2 inside a ByteBody with a
 * ReadOnlyMap. Mode 1 is used when an existing Body is passed in. Reads always go to delegate;
 * only peekCache and toString differ in mode 0.
 */
package app.body

import app.callbacks.DispatchingSuspendLambda2
import app.result.ResultBase
import app.core.AbsoluteUrl
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking

class ResourceWrapper : Body {
    var variant: Int
    val delegate: Body

    /**
     * Supplies a new ReadOnlyMap, then uses the map-taking constructor, which sets mode 0.
     */
    constructor(function: Function1<Any?, Any?>) : this(ReadOnlyMap(), function)

    constructor(map: ReadOnlyMap, function: Function1<Any?, Any?>) {
        variant = 0
        delegate = ByteBody(
            map,
            DispatchingSuspendLambda2(
                function,
                null
            )
        )
    }

    constructor(b: Body) {
        variant = 1
        delegate = b
    }

    override suspend fun contentLength(): ResultBase = when (variant) {
        0 -> (delegate as ByteBody).contentLength()
        else -> delegate.contentLength()
    }

    override suspend fun readBytes(): ResultBase = when (variant) {
        0 -> (delegate as ByteBody).readBytes()
        else -> delegate.readBytes()
    }

    /**
     * In mode 0 no AbsoluteUrl is reported, even if the ByteBody might have one.
     */
    override fun peekCache(): AbsoluteUrl? = when (variant) {
        0 -> null
        else -> delegate.peekCache()
    }

    // Nothing is released here; the delegate is not closed.
    override fun close() {
    }

    override suspend fun slice(range: LongRange?): ResultBase = when (variant) {
        0 -> (delegate as ByteBody).slice(range)
        else -> delegate.slice(range)
    }

    override fun toString(): String = when (variant) {
        0 -> {
            val emptyContext = EmptyCoroutineContext
            val suspendTagLambda = androidx.lifecycle.b_2(this, null, 6)
            val filledName = ResourceWrapper::class.java.simpleName + "("
            // runBlocking blocks the calling thread until the suspend call finishes, and its
            // result is placed between the class name and the closing text.
            filledName + runBlocking(emptyContext, suspendTagLambda) + "})"
        }
        else -> super.toString()
    }

    private fun reset() {
    }
}
