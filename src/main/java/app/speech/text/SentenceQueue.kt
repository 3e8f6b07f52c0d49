/*
 * Streams sentences to a consumer through a five-slot channel that a coroutine in the given scope
 * fills. resetSentences swaps in a fresh channel and restarts feeding from a chosen index, while
 * the channel it replaces is closed. receiveSentence returns null when the current channel is
 * closed and drained, which includes a receiver suspended on a channel that a reset has just
 * replaced. close is final: later resets are ignored, and receivers get what is already buffered,
 * then null.
 */
package app.speech.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import v9.Logger2 as Logger
import java.util.concurrent.atomic.AtomicReference

internal class SentenceQueue(private val scope: CoroutineScope) {

    private val channel = AtomicReference<Channel<SentenceInfo>>(createChannel())
    @Volatile private var sendJob: Job? = null
    @Volatile private var closed = false

    // Bounded buffer of five sentences
    private fun createChannel() =
        Channel<SentenceInfo>(5)

    fun resetSentences(sentenceIndex: Int, sentences: List<SentenceInfo>) {
        if (closed) return
        sendJob?.cancel()
        val ch = createChannel()
        // The new channel is published before the old one is closed, so any later receiveSentence
        // call reads from the new channel.
        channel.getAndSet(ch).close()
        sendJob = scope.launch { sendSentences(ch, sentences, sentenceIndex) }
    }

    fun close() {
        closed = true
        sendJob?.cancel()
        sendJob = null
        channel.get().close()
    }

    suspend fun receiveSentence(): SentenceInfo? {
        return try {
            channel.get().receiveCatching().getOrNull()
        } catch (_: ClosedReceiveChannelException) {
            null
        }
    }

    private suspend fun sendSentences(ch: Channel<SentenceInfo>, sentences: List<SentenceInfo>, startIndex: Int) {
        // The start index is clamped to the list. For example, 7 with 5 sentences becomes 5, so
        // nothing is sent and the channel closes at once. A negative index becomes 0.
        val normalizedStartIndex = startIndex.coerceIn(0, sentences.size)
        for (index in normalizedStartIndex until sentences.size) {
            if (ch.isClosedForSend) {
                Logger.w(TAG, "Channel 已关闭，停止发送")
                return
            }
            try {
                ch.send(sentences[index])
            } catch (_: ClosedSendChannelException) {
                Logger.w(TAG, "Channel 发送时已关闭，停止发送")
                return
            }
        }
        // Closing after the last send lets the receiver drain the buffer and then get null as the
        // end signal.
        try {
            ch.close()
        } catch (e: Exception) {
            Logger.w(TAG, "关闭 Channel 异常（可能已被关闭）: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "SentenceQueue"
    }
}
