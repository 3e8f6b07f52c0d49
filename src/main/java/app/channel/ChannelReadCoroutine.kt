package app.channel

import io.ktor.http.content.OutgoingContent as OutgoingBody
import io.ktor.http.content.OutgoingContent.WriteChannelContent as WriteChannelBody
import io.ktor.utils.io.WriterScope

/**
 * Writes the body of [delegate] into the channel of the given writer scope.
 */
class ChannelReadCoroutine(private val delegate: OutgoingBody) {
    /**
     * The cast throws for any delegate that is not a WriteChannelBody.
     */
    suspend fun invoke(scope: WriterScope) {
        (delegate as WriteChannelBody).writeTo(scope.channel)
    }
}
