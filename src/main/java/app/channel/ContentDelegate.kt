package app.channel

import app.content.ByteArrayBody
import app.content.OutgoingBody
import app.content.ReadChannelBody
import app.coroutines.CoroutineScopeType
import app.coroutines.FileHandle
import app.errors.IllegalBranchException
import app.io.copy.ChannelCopy
import app.io.copy.EmptyBody
import app.writer.WriteChannelBody
import com.bumptech.glide.e_2
import com.google.android.gms.internal.measurement.g5_2
import io.ktor.utils.io.q_2
import io.ktor.utils.io.r

/**
 * Wraps [delegate] so that its body is read through [ChannelCopy.copyChannelAsync] with the call context
 * and the transform.
 *
 * @param delegate The content whose body is wrapped.
 * @param callContext The context of the call.
 * @param transform Passed on to [ChannelCopy.copyChannelAsync]; may be null.
 */
class ContentDelegate(
    delegate: OutgoingBody,
    callContext: CoroutineScopeType,
    transform: Function3<*, *, *, *>?,
) : ReadChannelBody() {
    private val callContext = callContext
    private val transform = transform
    /**
     * This is computed anew on each access, so every readFrom copies from a fresh channel.
     * Any body kind not listed throws IllegalBranchException.
     */
    private val content: r get() = when (delegate) {
        is ByteArrayBody -> e_2.H(delegate.bytes())
        is EmptyBody -> q_2.b.value as r
        is ReadChannelBody -> delegate.readFrom()
        is WriteChannelBody -> g5_2
            .G(
                FileHandle.variant,
                callContext,
                true,
                ChannelReadCoroutine(delegate)::invoke,
            )
            .b
        else -> throw IllegalBranchException()
    }
    private val delegate: OutgoingBody = delegate

    /**
     * Length, type and status are all taken from the wrapped delegate.
     */
    override fun contentLength(): Long? = delegate.contentLength()

    override fun contentType() = delegate.contentType()

    override fun status() = delegate.status()

    /**
     * Each call starts a new copy with the delegate's length at that moment, which may be null,
     * along with the optional transform.
     */
    override fun readFrom(): r {
        val length = delegate.contentLength()
        val transform = transform

        return ChannelCopy.copyChannelAsync(content, callContext, length, transform)
    }
}
