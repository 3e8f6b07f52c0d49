/*
 * Fetches DRM licenses through an injected fetcher and maps each HTTP response to a
 * LicenseResponse. fetchLicense retries foreground requests, with jittered backoff for
 * classifier-flagged errors and, for full licenses, with a retry for corrupt artifacts while
 * skipCorruptFile agrees. acquireLicense makes one background request. Both go through
 * performRequest, and stillAlive is checked around every request.
 */
package drm

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class LicenseClient(
    val fetcher: suspend (resource: String, attempt: Int, background: Boolean) -> HttpResponse,
    val telemetry: DrmTelemetry
) {
    /**
     * Epoch milliseconds; performRequest divides by 1000 before comparing with the pin's notAfter.
     */
    val clock: () -> Long = System::currentTimeMillis
    val delayer: suspend (Long) -> Unit = { delay(it) }
    val jitter: () -> Double = { Math.random() }

    suspend fun fetchLicense(
        resourceId: String,
        kind: String,
        forceBrokenServer: Boolean,
        skipCorruptFile: suspend () -> Boolean,
        stillAlive: () -> Boolean
    ): LicenseResponse {
        require(kind == "full" || kind == "trial")
        if (!stillAlive()) throw CancellationException("DRM 制品请求已失效")

        var attempt = 1
        // Counts backoff retries only; attempt counts every request and is passed to the fetcher.
        var transientAttempt = 1
        var result: LicenseResponse = performRequest(resourceId, kind, forceBrokenServer, attempt, background = false)
        while (true) {
            if (!stillAlive()) throw CancellationException("DRM 制品响应已失效")
            
            // At most four backoff retries per call, since transientAttempt is never reset; other
            // results fall through to the corrupt-file check.
            if (result is Flagged && ErrorClassifier.resolveAction(result.code, false, false) == FailureAction.BACKOFF && transientAttempt in 1..4) {
                // Exponential backoff plus a jittered share of it, capped at one minute
                val rand = jitter()
                // NaN or infinite jitter adds nothing; other values are clamped to [0,1].
                val fraction = if (rand.isFinite()) rand.coerceIn(0.0, 1.0) else 0.0
                // Doubles from one second: transientAttempt 3 gives 4000 ms, and fraction 0.5
                // makes the wait 6000 ms.
                val base = (1000L shl ((transientAttempt - 1).coerceIn(0, 6))).coerceAtMost(60_000L)
                delayer((base + (base * fraction).toLong()).coerceAtMost(60_000L))
                transientAttempt++
                if (!stillAlive()) throw CancellationException("DRM 制品请求已失效")
                attempt++
                result = performRequest(resourceId, kind, forceBrokenServer, attempt, background = false)
                continue
            }
            
            // Only full-license requests without forceBrokenServer retry, on code 1702 or an
            // artifact lacking a checksum.
            val shouldRetry = kind == "full" && !forceBrokenServer && when (result) {
                is Flagged -> result.code == 1702
                is SuccessResponse -> result.artifact.checksum == null
                else -> false
            }
            // skipCorruptFile runs only when a retry is warranted; false returns the current
            // result.
            if (!shouldRetry || !skipCorruptFile()) return result
            if (!stillAlive()) throw CancellationException("DRM 制品请求已失效")
            attempt++
            result = performRequest(resourceId, kind, forceBrokenServer, attempt, background = false)
        }
    }

    suspend fun acquireLicense(
        resourceId: String,
        kind: String,
        stillAlive: () -> Boolean
    ): LicenseResponse {
        require(kind == "full" || kind == "trial")
        if (!stillAlive()) throw CancellationException("DRM 制品请求已失效")
        // One background attempt, with no backoff or corrupt-file retries.
        val result = performRequest(resourceId, kind, forceBrokenServer = false, attempt = 1, background = true)
        if (!stillAlive()) throw CancellationException("DRM 制品响应已失效")
        return result
    }

    suspend fun performRequest(
        resourceId: String,
        kind: String,
        forceBrokenServer: Boolean,
        attempt: Int,
        background: Boolean
    ): LicenseResponse {
        return try {
            // use closes the response once it is mapped, even when parsing throws.
            fetcher(resourceId, attempt, background).use { res ->
                when (res.status) {
                    200 -> {
                        val body = res.body ?: DrmCrypto.fail(DrmErrorCode.MALFORMED)
                        val manifest = ManifestParser.parse(resourceId, body)
                        
                        // A legacy manifest that has not yet expired takes the v1 fallback path
                        val legacy = manifest.profilePin
                        val now = clock() / 1000
                        // A null pin makes the profile comparison true, so only an unexpired
                        // legacy-ecb-v1 pin without forcing reaches the fallback.
                        if (forceBrokenServer || legacy?.profile != "legacy-ecb-v1" || now >= legacy.notAfter) {
                            // singleOrNull gives null for zero or several matching artifacts.
                            val descriptor = manifest.artifacts.filter { it.descriptor.identity.artifactKind == kind }.singleOrNull()
                            if (descriptor != null) {
                                SuccessResponse(descriptor)
                            } else {
                                // A missing artifact becomes EmptyResponse when forced, a 1705
                                // fallback for full, or Flagged(-3) for trial.
                                if (forceBrokenServer) EmptyResponse
                                else if (kind == "full") {
                                    trackFallback(1705, resourceId)
                                } else {
                                    Flagged(-3, false)
                                }
                            }
                        } else {
                            trackFallback(res.status, resourceId)
                        }
                    }
                    1705, 1753 -> {
                        if (forceBrokenServer) EmptyResponse
                        else {
                            trackFallback(res.status, resourceId)
                        }
                    }
                    else -> Flagged(res.status, false)
                }
            }
        } catch (e: DrmProtocolException) {
            // Protocol failures become code -2 and keep their retryable flag; other exceptions
            // propagate.
            Flagged(-2, e.retryable)
        }
    }

    /**
     * Reports the fallback with resource and errno, then returns the errno as CodeOnly.
     */
    fun trackFallback(errno: Int, resourceId: String): CodeOnly {
        telemetry.report("drm_v1_fallback", mapOf("resourceId" to resourceId, "errno" to errno))
        return CodeOnly(errno)
    }
}
