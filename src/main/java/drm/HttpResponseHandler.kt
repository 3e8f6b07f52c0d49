package drm

import app.error.ApiException
import app.reporting.TaskHandler
import com.google.android.gms.internal.measurement.l4_2
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource

/**
 * Executes DRM HTTP calls, reports response metrics, maps HTTP statuses to protocol codes, parses
 * success envelopes, and emits one outcome per attempt.
 */
class HttpResponseHandler(
    private val client: DrmHttpClient,
    private val refreshAuth: suspend () -> Boolean,
    private val retryPolicy: suspend (Int) -> Unit,
    private val metrics: (String?, Long, Int) -> Unit,
    private val eventSink: (DrmV2SendOutcome) -> Unit,
) {

    suspend fun execute(
        perform: suspend () -> HttpResponse,
        authAttempt: Int,
        endpointTag: Int,
    ): DrmResponse {
        // Marked before the call, so the elapsed time in every outcome includes the network round
        // trip.
        val started = TimeSource.Monotonic.markNow()
        val raw = try {
            perform()
        } catch (e: Exception) {
            // A transport failure returns here, before the try whose finally closes the body,
            // since there is no response to close.
            return onFailure(e, authAttempt, started)
        }
        return try {
            val parsed = parseResponse(raw, endpointTag)
            val status = raw.status
            // Metrics carry the mapped protocol code, not the raw HTTP status, and are sent before
            // the outcome is recorded.
            metrics(raw.requestId, raw.contentLength, parsed.code)
            val elapsed = started.elapsedNow().inWholeMilliseconds
            // The error class follows the raw status, so a 2xx whose envelope carries a failing
            // errno is still classed "none".
            val errorClass = when {
                status in 400..499 -> "http_4xx"
                status in 500..599 -> "http_5xx"
                else -> "none"
            }
            recordOutcome(
                DrmV2SendOutcome(raw.sent, status, parsed.code, raw.requestId, elapsed, authAttempt, errorClass)
            )
            parsed
        } catch (u: EpubDrmCipher) {
            // A protocol error is reported with code -2 and its category, then rethrown; metrics
            // are not reported on this path.
            recordOutcome(
                DrmV2SendOutcome(
                    raw.sent,
                    raw.status,
                    -2,
                    raw.requestId,
                    started.elapsedNow().inWholeMilliseconds,
                    authAttempt,
                    "protocol",
                    u.category.code,
                )
            )
            throw u
        } finally {
            // Runs on both the success and protocol-error paths, so the body is closed before the
            // result or error leaves.
            closeQuietly(raw.body)
        }
    }

    /** Reports one attempt outcome; failures of the sink are ignored. */
    private fun recordOutcome(outcome: DrmV2SendOutcome) {
        // A throwing sink can neither replace the response nor hide the protocol error being
        // rethrown.
        runCatching { eventSink(outcome) }
    }

    private fun parseResponse(data: HttpResponse, endpointTag: Int): DrmResponse {
        val status = data.status
        // 401 keeps its value so request() can recognise it and refresh auth.
        if (status == 401) {
            return DrmResponse(401, contentLength = data.contentLength, requestId = data.requestId)
        }
        // 429 becomes 604 and any 5xx becomes 1750; neither value is in retryableCodes.
        if (status == 429) {
            return DrmResponse(604, contentLength = data.contentLength, requestId = data.requestId)
        }
        if (status in 500..599) {
            return DrmResponse(1750, contentLength = data.contentLength, requestId = data.requestId)
        }
        if (status in 200..299) {
            var body: ByteArray? = null
            val parsed: Map<String, Any?> = DrmCrypto.parseJsonMap(endpointTag, data.body)
            // Checked before msg, so an extra key reports UNKNOWN_CRITICAL even when msg is also
            // missing.
            if (!parsed.keys.all { it in allowedKeys }) DrmCrypto.fail(DrmErrorCode.UNKNOWN_CRITICAL)
            if (parsed["msg"] !is String) DrmCrypto.fail(DrmErrorCode.MALFORMED)
            if (parsed !is Map<*, *>) DrmCrypto.fail(DrmErrorCode.MALFORMED)
            if (!parsed.keys.all { it is String }) DrmCrypto.fail(DrmErrorCode.MALFORMED)
            // The envelope's errno becomes the response code, so an errno of 401 or a retryable
            // value is handled in request() like a mapped status.
            val errno = TaskHandler(parsed).getBoundedLong("errno").toInt()
            // Only errno 200 carries data; it must be an object and is re-encoded, and every other
            // errno leaves data null.
            if (errno == 200) {
                val payload = parsed["data"] as? Map<*, *> ?: DrmCrypto.fail(DrmErrorCode.MALFORMED)
                body = DrmCrypto.encodeJsonMap(payload)
            }
            return DrmResponse(errno, data = body, requestId = data.requestId)
        }
        // Any other status, such as 3xx or a 4xx other than 401 and 429, maps to -1.
        return DrmResponse(-1, contentLength = data.contentLength, requestId = data.requestId)
    }

    /**
     * Sends one request. Unless [skipAuthHandling] is set, a 401 from the first attempt triggers one
     * auth refresh and, if it succeeds, exactly one re-send; codes in [retryableCodes] are then handed
     * to the retry policy before returning.
     */
    suspend fun request(
        path: String,
        method: String,
        payload: ByteArray,
        contentType: String,
        endpointTag: Int,
        skipAuthHandling: Boolean,
    ): DrmResponse {
        val send: suspend () -> HttpResponse = {
            client.send(path, method, payload, contentType, endpointTag)
        }
        val first = execute(send, 0, endpointTag)
        // Auth is refreshed only when the first attempt returns 401, and a 401 from the re-send is
        // returned as is.
        val response = if (!skipAuthHandling && first.code == 401 && invokeNextAuth()) {
            // The first response is released before the second is fetched.
            first.close()
            execute(send, 1, endpointTag)
        } else {
            first
        }
        // The policy sees only the final code; the response is returned once the policy returns.
        if (!skipAuthHandling && response.code in retryableCodes) {
            retryPolicy.invoke(response.code)
        }
        return response
    }

    /** Refreshes auth; cancellation is rethrown, any other failure counts as "auth failed". */
    private suspend fun invokeNextAuth(): Boolean =
        try {
            refreshAuth()
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled caller is not treated as a failed refresh.
            throw e
        } catch (e: Exception) {
            false
        }

    /**
     * An [ApiException] with code 400 means no token was available, so the request never reached the
     * wire and is reported as "no_token"; anything else is a transport failure. Cancellation is
     * rethrown after reporting; otherwise the result carries code -1.
     */
    private fun onFailure(
        t: Exception,
        retryAttempt: Int,
        started: TimeSource.Monotonic.ValueTimeMark,
    ): DrmResponse {
        val noToken = t is ApiException && t.code == 400
        val elapsed = started.elapsedNow().inWholeMilliseconds
        val errorClass =
            if (noToken) {
                "no_token"
            } else {
                l4_2.f(t)
            }
        val failure =
            DrmV2TransportFailure(
                exception = t.javaClass.simpleName,
                cause = t.cause?.javaClass?.simpleName,
                code = (t as? ApiException)?.code
            )
        // The sent flag is false only for no_token, because that request never left the client.
        recordOutcome(
            DrmV2SendOutcome(!noToken, null, -1, null, elapsed, retryAttempt, errorClass, transportFailure = failure)
        )
        // The outcome is already recorded, so cancelled attempts still appear in the event stream.
        if (t is CancellationException) {
            throw t
        }
        val response = DrmResponse(-1)
        // Reported only for non-cancelled failures, with no request id and zero length.
        this.metrics(null, 0L, -1)
        return response
    }

    companion object {
        /**
         * Codes that are handed to retryPolicy after the final attempt.
         */
        private val retryableCodes = setOf(527, 600, 601, 602, 603, 1306)
        // The complete set of top-level fields a success envelope may carry; any other key is an
        // unknown critical entity.
        private val allowedKeys = setOf("errno", "msg", "data", "errDetail")
    }
}
