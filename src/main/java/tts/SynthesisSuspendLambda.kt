/*
 * Suspends until the channel yields an element or is closed, and returns that outcome as a
 * ChannelResult. A closed channel gives a closed result rather than an exception.
 */
package tts

import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ReceiveChannel

private suspend fun <T> runSynthesis(
    source: ReceiveChannel<T>,
): ChannelResult<T> {
    return source.receiveCatching()
}
