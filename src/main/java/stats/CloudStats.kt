package stats

import speech.SpeechTtsCloudStats
import java.util.concurrent.atomic.AtomicReference

/**
 * Counts of the cloud TTS requests of the current reporting window. The counts are one immutable
 * [SpeechTtsCloudStats] swapped atomically, so a reader never sees half an update.
 */
class CloudStats {
    private val current = AtomicReference(SpeechTtsCloudStats())

    /** Returns the counts so far and starts a new window at zero, in one atomic swap. */
    fun takeAndReset(): SpeechTtsCloudStats = current.getAndSet(SpeechTtsCloudStats())
}
