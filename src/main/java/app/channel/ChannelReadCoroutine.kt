package app.channel

import app.content.OutgoingBody
import app.writer.WriteChannelBody
import io.ktor.utils.io.v_2

/**
 * Writes the body of [delegate] into the channel of the given writer scope.
 */
class ChannelReadCoroutine(private val delegate: OutgoingBody) {
    /**
     * The cast throws for any delegate that is not a WriteChannelBody.
     */
    suspend fun invoke(scope: v_2) {
        (delegate as WriteChannelBody).writeTo(scope.a)
    }
}
