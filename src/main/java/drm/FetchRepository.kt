/*
 * Renews device licenses through a remote request and lets concurrent callers for the same scope
 * share one in-flight fetch. lookup returns a cached license while it is unexpired; otherwise it
 * runs getOrFetch under fetchLocked. getOrFetch repeats fetchWithRetry until it returns a non-null
 * outcome. fetchWithRetry sends the request, then passes status 200 to handleResponse and routes
 * other statuses through FailurePolicy, key rotation, scope upgrade or backoff. Every check and
 * store write goes through commitEntry, so a user switch during a fetch turns the outcome into
 * RenewSkipped.
 */
package drm

import app.crypto.hpke.HpkeKeyAgreement
import keygen.KeyAgreements
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import reporting.ReportingHooks
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

class FetchRepository(
    val config: ReportingHooks
) {
    /**
     * Guards every read and write of entries, and is held only while the map is updated, not while
     * a fetch runs.
     */
    val mutex = Mutex()
    /**
     * Maps each flight key to the deferred its owning caller completes: a Result holding the
     * outcome or failure, or null when the owner was cancelled.
     */
    val entries = LinkedHashMap<FlightKey, CompletableDeferred<Result<RenewOutcome>?>>()

    /**
     * One KeyRotator is built per call, so its request count, backoff counters and key state carry
     * across every repeat of the loop.
     */
    suspend fun getOrFetch(
        binding: DeviceBinding,
        descriptor: DrmDescriptor,
        key: () -> String,
        allowRemote: Boolean
    ): RenewOutcome {
        val rotator = KeyRotator(binding.license?.licenseId, config.keyProvider())
        // A null outcome means the attempt should be repeated.
        while (true) {
            val outcome = fetchWithRetry(binding, descriptor, key, allowRemote, rotator)
            if (outcome != null) {
                return outcome
            }
        }
    }

    suspend fun lookup(
        id: String,
        descriptor: DrmDescriptor,
        key: () -> String,
        refresh: Boolean = true,
        allowRemote: Boolean = false
    ): RenewOutcome {
        // Generated on every call, but used only if the store has no binding for id and runs the
        // create lambda.
        val keyAgreement = KeyAgreements.generate()
        val identity = descriptor.identity
        val binding = config.store.getOrCreate(id) {
            DeviceBinding.create(id, identity, descriptor, key, keyAgreement)
        } ?: return RenewSkipped
        val cached = binding.license
        // expiresAt is compared in seconds: at 5500 ms the clock gives 5, which is still before an
        // expiresAt of 6. With refresh off, any cached license is returned even if it has expired.
        if (cached != null && (!refresh || config.currentTimeMillis() / 1000 < cached.expiresAt)) {
            return LicenseRecord(cached, null)
        }
        if (!refresh) {
            return FailureResult(-1, FailureAction.UNAVAILABLE)
        }
        // allowRemote takes part in deduplication, so concurrent lookups share a fetch only when
        // it matches.
        return fetchLocked(binding, allowRemote) { getOrFetch(binding, descriptor, key, allowRemote) }
    }

    /**
     * Verifies a 200 body and saves its license; on a protocol error it records a REPORT failure
     * and returns it with the exception's format flag and error code.
     */
    fun handleResponse(
        entry: DeviceBinding,
        descriptor: DrmDescriptor,
        key: () -> String,
        response: HttpResponse
    ): RenewOutcome {
        val scope = entry.scope
        val skipped = RenewSkipped
        val body = response.body ?: return FailureResult(-2, FailureAction.REPORT)
        // Declared outside the try so findMismatch can see options that parsed before verification
        // failed; it stays null if parsing threw.
        var options: DrmOptions? = null
        val verified = try {
            val parsed: DrmOptions = EnvelopeParser.parseEnvelope(body).third
            options = parsed
            verifyEntry(parsed, descriptor, scope.userId, entry.keyAgreement)
            parsed
        } catch (exception: DrmProtocolException) {
            val reason = findMismatch(options, descriptor, scope.userId, entry.keyAgreement, exception)
            // The mismatch is reported only while the binding's user is current; otherwise nothing
            // is recorded and RenewSkipped is returned.
            if (!commitEntry(entry, key) { config.reporter.reportMismatch(reason) }) {
                return skipped
            }
            // With REPORT, buildResult never falls back to the cached license, so this yields a
            // FailureResult unless the user changed.
            val outcome = buildResult(
                entry,
                key,
                HttpResponse(status = -2, headers = response.headers),
                FailureAction.REPORT,
                0
            )
            return if (outcome is FailureResult) {
                FailureResult(outcome.code, outcome.action, exception.unsupportedFormat, exception.error)
            } else {
                outcome
            }
        }
        // The body is parsed again as a JSON map, with 4194304 as the size argument, and its
        // license field becomes the canonical bytes to store.
        val licenseBytes = DrmCrypto.toCanonicalBytes(DrmCrypto.parseJsonMap(4194304, body)["license"])
        return try {
            if (commitEntry(entry, key) { config.store.saveLicense(entry, licenseBytes) }) {
                LicenseRecord(verified, null)
            } else {
                skipped
            }
        } finally {
            // The license bytes are zeroed whether the save ran, was skipped or threw.
            licenseBytes.fill(0)
        }
    }

    /**
     * Runs action through the store only while key() still equals the binding's user id, and
     * returns whether it ran; an empty action tests that check alone.
     */
    fun commitEntry(
        entry: DeviceBinding,
        key: () -> String,
        action: () -> Unit
    ): Boolean {
        val scope = entry.scope
        return config.store.commitIfCurrent(scope, { key() == scope.userId }, action)
    }

    /**
     * Returns null to ask getOrFetch for another attempt, RenewSkipped when the user changed
     * before or after the request, and a final outcome otherwise.
     */
    suspend fun fetchWithRetry(
        binding: DeviceBinding,
        descriptor: DrmDescriptor,
        key: () -> String,
        allowRemote: Boolean,
        rotator: KeyRotator
    ): RenewOutcome? {
        if (!commitEntry(binding, key) {}) {
            return RenewSkipped
        }
        val response = requestRemote(
            binding,
            descriptor,
            rotator.previousLicenseId,
            rotator.key,
            ++rotator.requestCount,
            allowRemote
        )
        response.use {
            // Checked again because the user may have changed while the request was in flight.
            if (!commitEntry(binding, key) {}) {
                return RenewSkipped
            }
            val scope = binding.scope
            if (response.status == 200) {
                val result = handleResponse(binding, descriptor, key, response)
                // A mismatch is retried only when the rotator obtains a fresh key.
                if (result is FailureResult && result.category == DrmErrorCode.MISMATCH && rotator.refreshKey(config.keyProvider)) {
                    return null
                }
                return result
            }
            // Status 1702 on a full-tier scope with no stored license and no remote permission
            // asks config to grant the full scope, and retries if it does; otherwise it falls
            // through to the policy.
            if (response.status == 1702 && scope.tier == "full" && binding.license == null && !allowRemote) {
                response.close()
                if (config.requestFullScope(scope)) {
                    return null
                }
            }
            val action = FailurePolicy.actionFor(response.status, rotator.previousLicenseId != null, binding.license != null)
            if (action == FailureAction.REISSUE && rotator.refreshKey(config.keyProvider)) {
                return null
            }
            // Backoff is decided from the status alone, with both flags false, apart from the
            // action computed above.
            if (FailurePolicy.actionFor(response.status, false, false) == FailureAction.BACKOFF) {
                val round = rotator.backoffRound
                // Only rounds 1 to 4 back off, and never with allowRemote; any other case records
                // the failure.
                if (!allowRemote && round >= 1 && round < 5) {
                    val attempt = rotator.backoffCount++
                    val random = config.random()
                    // Exponential backoff capped at one minute, plus random jitter.
                    var delayMillis = 1000L shl attempt.coerceIn(0, 6)
                    // Attempt 2 gives 4000 ms, and a jitter of 0.5 makes it 6000 ms; from attempt
                    // 6 the base of 64000 is cut to 60000, and the sum is cut to 60000 again.
                    if (delayMillis > 60000L) {
                        delayMillis = 60000L
                    }
                    // A NaN or infinite random value means no jitter; the jitter adds at most the
                    // base delay.
                    val jitter = if (random.isFinite()) random.coerceIn(0.0, 1.0) else 0.0
                    val jittered = delayMillis + (delayMillis * jitter).toLong()
                    config.delay(if (jittered > 60000L) 60000L else jittered)
                    rotator.backoffRound++
                    return null
                }
            }
            return buildResult(binding, key, response, action, rotator.backoffCount)
        }
    }

    /**
     * Records the failure if the user is still current, then returns the cached license tagged
     * with the status for KEEP_LOCAL, else a FailureResult.
     */
    fun buildResult(
        binding: DeviceBinding,
        key: () -> String,
        response: HttpResponse,
        action: FailureAction,
        attempts: Int
    ): RenewOutcome {
        val status = response.status
        val scope = binding.scope
        if (!commitEntry(binding, key) { config.store.recordFailure(scope, action, status, attempts) }) {
            return RenewSkipped
        }
        if (action == FailureAction.KEEP_LOCAL) {
            val cached = binding.license
            if (cached != null) {
                return LicenseRecord(cached, status)
            }
        }
        return FailureResult(status, action)
    }

    suspend fun requestRemote(
        binding: DeviceBinding,
        descriptor: DrmDescriptor,
        previousLicenseId: String?,
        key: String,
        attempt: Int,
        allowRemote: Boolean
    ): HttpResponse {
        // A DrmProtocolException becomes a bodiless status -2 response, which then goes through
        // FailurePolicy like any non-200 status; other exceptions propagate.
        return try {
            val identity = descriptor.identity
            val publicKey = Encodings.base64.encode(binding.keyAgreement.publicKey())
            config.sendRequest(
                BookResolution(
                    identity.appId,
                    identity.appVersion,
                    identity.buildType,
                    publicKey,
                    binding.keyAgreement.keyId,
                    previousLicenseId,
                    key,
                    attempt,
                    allowRemote
                )
            )
        } catch (e: DrmProtocolException) {
            HttpResponse(status = -2)
        }
    }

    // Concurrent callers with the same key share a single in-flight fetch.
    suspend fun fetchLocked(
        binding: DeviceBinding,
        allowRemote: Boolean,
        block: suspend () -> RenewOutcome
    ): RenewOutcome {
        val scope = binding.scope
        // Because allowRemote is part of the key, calls for the same scope with and without it run
        // separately.
        val flightKey = FlightKey(
            scope.userId,
            scope.productId,
            scope.variant,
            scope.tier,
            scope.channel,
            scope.version,
            allowRemote
        )
        while (true) {
            var created = false
            val deferred = mutex.withLock {
                var existing = entries[flightKey]
                if (existing == null) {
                    existing = CompletableDeferred()
                    entries[flightKey] = existing
                    created = true
                }
                existing
            }
            if (!created) {
                // A null result means the owner was cancelled; try again.
                val shared = deferred.await()
                if (shared != null) {
                    // getOrThrow rethrows the owner's exception in each waiter.
                    return shared.getOrThrow()
                }
                continue
            }
            try {
                val outcome = block()
                deferred.complete(Result.success(outcome))
                return outcome
            } catch (e: CancellationException) {
                // Null wakes the waiters so they loop and one becomes the new owner, instead of
                // inheriting the cancellation.
                deferred.complete(null)
                throw e
            } catch (e: Throwable) {
                deferred.complete(Result.failure(e))
                throw e
            } finally {
                // NonCancellable lets the removal take the mutex even while the owner is being
                // cancelled. Since completion comes before removal, a caller arriving in between
                // gets the finished result.
                withContext(NonCancellable) {
                    mutex.withLock {
                        // The identity check leaves a newer owner's entry in place.
                        if (entries[flightKey] === deferred) {
                            entries.remove(flightKey)
                        }
                    }
                }
            }
        }
    }

    /**
     * Names the first failed check, in this order, for the reporter; it returns null when none
     * applies, as when parsing failed with an error other than UNKNOWN_CRITICAL.
     */
    fun findMismatch(
        options: DrmOptions?,
        descriptor: DrmDescriptor,
        userId: String,
        keyAgreement: HpkeKeyAgreement,
        exception: DrmProtocolException
    ): String? {
        if (exception.unsupportedFormat) {
            return "format-version"
        }
        if (options == null && exception.error == DrmErrorCode.UNKNOWN_CRITICAL) {
            return "unknown-field"
        }
        if (options != null) {
            val identity = options.identity
            if (options.userId != userId) {
                return "user"
            }
            if (identity.environment != config.environment()) {
                return "environment"
            }
            if (options.keyFingerprint != keyAgreement.publicKey().computeKeyFingerprint()) {
                return "fingerprint"
            }
            if (identity != descriptor.identity) {
                return "descriptor-mismatch"
            }
        }
        return null
    }

    /**
     * Calls DrmCrypto.fail with MISMATCH if identity, fingerprint, key id, environment or user id
     * differ from the local values, then unwraps the license key as a check and zeroes the
     * unwrapped bytes at once.
     */
    fun verifyEntry(options: DrmOptions, descriptor: DrmDescriptor, userId: String, keyAgreement: HpkeKeyAgreement) {
        val fingerprint = keyAgreement.publicKey().computeKeyFingerprint()
        val keyId = keyAgreement.keyId
        val environment = config.environment()
        val identity = options.identity
        if (identity != descriptor.identity || options.keyFingerprint != fingerprint || options.keyId != keyId || identity.environment != environment || options.userId != userId) {
            DrmCrypto.fail(DrmErrorCode.MISMATCH)
        }
        DrmCrypto.unwrapLicenseKey(options, keyAgreement).fill(0)
    }
}
