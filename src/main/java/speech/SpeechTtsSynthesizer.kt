/*
 * Turns a text-to-speech request into MP3 audio by sending the same JSON body to the client in a
 * loop until it gets audio or reaches a final error. Each pass does one of four things: returns
 * the audio, sorts the response by HTTP status or by the integer errno in a JSON error envelope,
 * waits and sends again, or throws a SpeechTtsException. The retry counters are local to each
 * synthesize call, so calls never share retry budgets. The clock and the listener belong to the
 * instance. Each success, and each error the loop itself throws, is reported once to
 * outcomeListener with the stage, errno, attempt count and total latency.
 */
package speech

import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.time.TimeSource
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import app.logging.EventLogger
import model.TtsServerException

/**
 * Requests audio from the server and keeps the retry policy in one place.
 *
 * A transport failure or an unexpected response is retried once, after one second. A 401 triggers
 * one refresh attempt, 1850 cools down for at most two minutes, while 1851/604 retry only three times.
 */
internal class SpeechTtsSynthesizer(
    private val client: SpeechTtsClient,
) {
    /**
     * The byte limit is passed to the client on every request. It is checked again against the
     * body of a successful response before that body is returned.
     */
    private val maxBytes = 1572864
    /**
     * Waits go through this suspending call, so cancelling the coroutine during a back-off ends
     * the loop instead of sending another attempt.
     */
    private val delay: suspend (Long) -> Unit = { kotlinx.coroutines.delay(it) }

    // Milliseconds elapsed since this synthesizer was created.
    private val clock: () -> Long = TimeSource.Monotonic.markNow().let { start -> { start.elapsedNow().inWholeMilliseconds } }
    /**
     * Called with the final outcome of a synthesize call, not for intermediate retries. If the
     * listener throws, the exception is caught in notifyOutcome.
     */
    var outcomeListener: ((SpeechTtsOutcome) -> Unit)? = null

    suspend fun synthesize(request: SpeechTtsSynthesisRequest): SpeechTtsAudio {
        // The body is built and encoded once, and the same bytes are resent on every attempt,
        // including after a session refresh.
        val bodyText = json.encodeToString(buildJsonObject {
            put("resourceId", request.resourceId)
            put("voiceId", request.voiceId)
            put("text", request.text)
            put("format", "mp3")
        })
        val body = bodyText.encodeToByteArray()
        // Latency is measured from here, so a reported latency includes every retry and every
        // wait.
        val requestStartMs = clock()
        var attemptCount = 0
        var cooldownMs = 0L
        // One retry shared by transport failures and unexpected responses.
        var retries = 0
        var tooMany = 0
        var busy = 0
        var authRetried = false
        while (true) {
            attemptCount++
            val raw = try {
                client.requestTtsAudio(body, maxBytes)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (retries >= 1) {
                    val error = SpeechTtsException(
                        errno = 0,
                        message = "network failure",
                        retryable = true,
                        cause = e,
                    )
                    reportFailure(request, requestStartMs, attemptCount, "transport", null, error)
                    throw error
                }
                retries += 1
                EventLogger.log(
                    "synthesize transport failure, retry once: ${e::class.simpleName}",
                    "SpeechTtsSynthesizer",
                )
                delay(1000L)
                continue
            }
            // A 200 counts as audio only if its content type is audio/mpeg, compared without case.
            // A 200 that carries a JSON body falls through and is classified by its errno like any
            // other error response.
            if (raw.status == 200 && raw.contentType.equals("audio/mpeg", ignoreCase = true)) {
                if (raw.bytes.size > maxBytes) {
                    val error = SpeechTtsException(0, "audio exceeds $maxBytes bytes", false)
                    reportFailure(request, requestStartMs, attemptCount, "transport", raw.traceId, error)
                    throw error
                }
                val audio = SpeechTtsAudio(
                    audioBytes = raw.bytes,
                    durationMs = raw.durationMillis ?: 0L,
                    voiceId = raw.cacheKey ?: request.voiceId,
                    cacheHit = raw.cached,
                    traceId = raw.traceId,
                    false,
                    0L,
                )
                notifyOutcome(
                    SpeechTtsOutcome(
                        stage = "audio",
                        errno = 200,
                        cached = raw.cached,
                        latencyMs = clock() - requestStartMs,
                        attempts = attemptCount,
                        textLength = request.text.length,
                        traceId = raw.traceId,
                    ),
                )
                return audio
            }
            // The envelope is null when the body is empty, is not a JSON object, or lacks an
            // integer errno. retryAfterSeconds becomes extra, maxCharacters becomes extra2, and
            // the message falls back to "errno N".
            val envelope = raw.bytes
                .takeIf { it.isNotEmpty() }
                ?.let { bytes -> runCatching { json.parseToJsonElement(bytes.decodeToString()) as? JsonObject }.getOrNull() }
                ?.takeIf { "errno" in it && (it["errno"] as? JsonPrimitive)?.intOrNull != null }
                ?.let { root ->
                    val code = (root["errno"] as JsonPrimitive).intOrNull ?: return@let null
                    val data = root["data"] as? JsonObject
                    val message = (root["msg"] as? JsonPrimitive)?.contentOrNull ?: "errno $code"
                    TtsServerException(
                        level = code,
                        extra = (data?.get("retryAfterSeconds") as? JsonPrimitive)?.intOrNull,
                        extra2 = (data?.get("maxCharacters") as? JsonPrimitive)?.intOrNull,
                        target = message,
                    )
                }
            // An HTTP 401 takes precedence over any errno in the body. An envelope whose errno is
            // 401 reaches the same branch whatever the status.
            val level = when {
                raw.status == 401 -> 401
                else -> envelope?.level
            }
            // A response with neither audio nor a usable errno uses up the same single retry as a
            // transport failure. For example, a transport error followed by an unparseable 502
            // fails on the second attempt.
            if (level == null) {
                if (retries >= 1) {
                    val error = SpeechTtsException(0, "unexpected response status=${raw.status}", true)
                    reportFailure(request, requestStartMs, attemptCount, "transport", raw.traceId, error)
                    throw error
                }
                retries += 1
                EventLogger.log(
                    "synthesize unexpected response status=${raw.status} contentType=${raw.contentType}, retry once",
                    "SpeechTtsSynthesizer",
                )
                delay(1000L)
                continue
            }
            when (level) {
                401 -> {
                    // The refresh runs at most once per request. If
                    // it returns false, or a second 401 arrives after a successful refresh, the
                    // request fails as an invalid token.
                    if (!authRetried && client.refreshSession()) {
                        authRetried = true
                        // The retry after a refresh happens at once, with no delay, and leaves the
                        // other counters unchanged.
                        continue
                    }
                    val error = SpeechTtsException(401, "invalid token", false)
                    reportFailure(request, requestStartMs, attemptCount, "envelope", raw.traceId, error)
                    throw error
                }
                1850 -> {
                    // A missing retryAfterSeconds defaults to 3, and values below 1 become 1. With
                    // 30 each time, the total reaches 120000 after four waits. A fifth 1850 brings
                    // it to 150000 and fails without sleeping.
                    val seconds = max(1, envelope?.extra ?: 3)
                    val waitMs = seconds * 1000L
                    cooldownMs += waitMs
                    if (cooldownMs > 120000L) {
                        val error = envelope.toException()
                        reportFailure(request, requestStartMs, attemptCount, "envelope", raw.traceId, error)
                        throw error
                    }
                    delay(waitMs)
                }
                1851 -> {
                    // The check comes before the increment, so three 1851 responses are waited out
                    // and the fourth one fails. The default wait is 2 seconds.
                    if (tooMany >= 3) {
                        val error = envelope.toException()
                        reportFailure(request, requestStartMs, attemptCount, "envelope", raw.traceId, error)
                        throw error
                    }
                    tooMany += 1
                    delay(max(1, envelope?.extra ?: 2) * 1000L)
                }
                604 -> {
                    // This follows the same pattern as 1851, with a default wait of 5 seconds. The
                    // fourth 604 response fails.
                    if (busy >= 3) {
                        val error = envelope.toException()
                        reportFailure(request, requestStartMs, attemptCount, "envelope", raw.traceId, error)
                        throw error
                    }
                    busy += 1
                    delay(max(1, envelope?.extra ?: 5) * 1000L)
                }
                else -> {
                    // Any other errno, including 500 and 0, fails immediately. The retryable flag
                    // set by toException is only passed on to the caller.
                    val error = envelope.toException()
                    reportFailure(request, requestStartMs, attemptCount, "envelope", raw.traceId, error)
                    throw error
                }
            }
        }
    }

    /**
     * A null envelope maps to errno 0 with the message "unexpected response", marked retryable.
     * Otherwise the errno, the message and maxCharacters are copied over, and retryable is true
     * only for 0, 500, 604 and 1850 to 1899.
     */
    private fun TtsServerException?.toException(): SpeechTtsException {
        val serverError = this ?: return SpeechTtsException(0, "unexpected response", true)
        return SpeechTtsException(
            errno = serverError.level,
            message = serverError.target,
            retryable = serverError.level == 0 || serverError.level == 500 || serverError.level == 604 ||
                serverError.level in 1850..1899,
            maxCharacters = serverError.extra2,
        )
    }

    /**
     * A listener exception is logged and dropped, so a faulty listener cannot turn a success into
     * a failure or replace the error that is about to be thrown.
     */
    private fun notifyOutcome(outcome: SpeechTtsOutcome) {
        try {
            outcomeListener?.invoke(outcome)
        } catch (e: Exception) {
            EventLogger.log("outcome listener failed: ${e::class.simpleName}", "SpeechTtsSynthesizer")
        }
    }

    private fun reportFailure(
        request: SpeechTtsSynthesisRequest,
        startMs: Long,
        attempts: Int,
        stage: String,
        traceId: String?,
        error: SpeechTtsException,
    ) {
        // cached is always false for a failure, and the errno comes from the exception, so a null
        // envelope is reported as 0.
        notifyOutcome(
            SpeechTtsOutcome(
                stage = stage,
                errno = error.errno,
                cached = false,
                latencyMs = clock() - startMs,
                attempts = attempts,
                textLength = request.text.length,
                traceId = traceId,
            ),
        )
    }

    companion object {
        /**
         * A single parser is shared by all instances for encoding request bodies and parsing error
         * envelopes.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
