package stats

import speech.SpeechTtsCloudStats
import speech.SpeechTtsOutcome
import java.util.concurrent.atomic.AtomicReference

/**
 * Counts of the cloud TTS requests of the current reporting window. The counts are one immutable
 * [SpeechTtsCloudStats] swapped atomically, so a reader never sees half an update.
 */
class CloudStats {
    private val current = AtomicReference(SpeechTtsCloudStats())

    /** Returns the counts so far and starts a new window at zero, in one atomic swap. */
    fun takeAndReset(): SpeechTtsCloudStats = current.getAndSet(SpeechTtsCloudStats())

    /**
     * Counts one finished synthesis request: its latency and retries, and either a success (with
     * a server cache hit) or a failure by kind: transport, auth (401), busy (604, 1850, 1851),
     * rejected (other 4xx and 18xx errnos, 527) or server.
     */
    fun record(outcome: SpeechTtsOutcome) {
        current.updateAndGet { stats ->
            val counted = stats.copy(
                requests = stats.requests + 1,
                retries = stats.retries + (outcome.attempts - 1).coerceAtLeast(0),
                latencyCount = stats.latencyCount + 1,
                latencyTotalMs = stats.latencyTotalMs + outcome.latencyMs,
                latencyMaxMs = maxOf(stats.latencyMaxMs, outcome.latencyMs),
            )
            if (outcome.stage == "audio") {
                counted.copy(
                    successes = counted.successes + 1,
                    serverCacheHits = counted.serverCacheHits + if (outcome.cached) 1 else 0,
                )
            } else {
                val failed = counted.copy(lastFailErrno = outcome.errno, lastFailTraceId = outcome.traceId)
                when {
                    outcome.stage == "transport" -> failed.copy(failNetwork = failed.failNetwork + 1)
                    outcome.errno == 401 -> failed.copy(failAuth = failed.failAuth + 1)
                    outcome.errno == 604 || outcome.errno == 1850 || outcome.errno == 1851 -> failed.copy(failBusy = failed.failBusy + 1)
                    outcome.errno in 400..499 || outcome.errno in 1800..1899 || outcome.errno == 527 -> failed.copy(failRejected = failed.failRejected + 1)
                    else -> failed.copy(failServer = failed.failServer + 1)
                }
            }
        }
    }
}
