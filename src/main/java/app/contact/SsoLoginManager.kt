package app.contact

import api.entity.ApiResponse
import app.analytics.SessionAuthHost
import app.cache.EntryCache
import app.constants.Platform
import app.crypto.Digests
import app.entity.ApiException
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.entity.AuthStatus
import app.entity.CredentialKind
import app.entity.DeviceCredentialChallengeResponse
import app.entity.EntryGroup
import app.entity.OAuthProvider
import app.entity.SessionAuthResult
import app.contact.SignMode
import app.entity.SignResult
import app.entity.SsoApp
import app.entity.SsoLoginRequest
import app.entity.SsoRequest
import app.entity.StoredSourceEntry
import app.runtime.OperationTracker
import app.contact.StartupTask
import com.google.android.gms.internal.measurement.b4_2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Drives SSO login for one operation: performLogin fetches an anonymous token and a challenge,
 * signs through ssoLogin inside runWithState, and then logs in. executeOperation resolves a
 * registered operation, turns its failure into a result, and completes it under locks. Cleanup
 * runs through release and finishNative.
 */
class SsoLoginManager(
    val host: SessionAuthHost,
    val sourceStore: SourceCredentialStore,
    val operations: OperationRegistry,
    startup: StartupTask,
) {
    /**
     * The shared state is built from the host's app and client ids. The lock and pendingIds below
     * are aliases taken from it, and that lock guards the claims and inFlight maps.
     */
    val state: SsoState = b4_2.s(host.appId, host.clientId)
    val lock = state.lock
    val pendingIds = state.pendingIds
    val tracker = OperationTracker(host)

    /**
     * Returns an empty list when third-party login is switched off in config or when the native
     * bridge throws; in that second case the failure is logged. Unknown providers are always
     * filtered out.
     */
    fun thirdPartyLoginTypes(): List<OAuthProvider> {
        if (!host.environment.config.thirdPartyLoginEnabled) return emptyList()
        return try {
            host.nativeBridge.thirdPartyLoginTypes().filter { it != OAuthProvider.Unknown }
        } catch (t: Throwable) {
            SessionAuthHost.logFailure("thirdPartyLoginTypes", t)
            emptyList()
        }
    }

    /**
     * Checks the four required fields, then snapshots state under the cache lock and confirms the
     * stored entry still matches credentialId and holds a key alias. It signs a newline-joined
     * payload, then rechecks that neither the session generation nor the cache version moved while
     * signing suspended.
     */
    suspend fun ssoLogin(request: SsoLoginRequest, operationId: String): SignResult {
        val instanceName = request.instanceName
        val target = request.targetProduct
        val targetInstanceHash = request.targetInstanceHash
        val instanceId = request.instanceId
        val credentialId = request.credentialId
        // An empty value in any of the four fields gives InvalidOperation with an empty message
        // before any lock is taken.
        if (instanceName.isEmpty() || instanceId.isEmpty() || targetInstanceHash.isEmpty() || credentialId.isEmpty()) {
            return SignResult(
                error = ErrorMapper.operation(AuthErrorReason.InvalidOperation, ""),
            )
        }
        val generation = host.session.generation
        val cacheLock = EntryCache.lock
        // The session generation, cache version, state revision and entry group are read under one
        // hold of the cache lock, so the later comparison is made against a consistent view.
        cacheLock.lock()
        val snapshot = try {
            EntrySnapshot(generation, EntryCache.version, state.revision(), fetchEntryGroup(target))
        } finally {
            cacheLock.unlock()
        }
        val group = snapshot.group
        // A non-null owner carries an error for the whole group. fetchEntryGroup below always sets
        // it, so with that code this returns NotSupported.
        val groupError = group.owner
        if (groupError != null) {
            return SignResult(error = groupError)
        }
        // first() throws when the group has no entries. That call sits outside the try below, so
        // the exception reaches the caller instead of becoming a SignResult.
        val entry = group.entries.first()
        if (entry.credentialId != credentialId) {
            return SignResult(
                error = ErrorMapper.operation(
                    AuthErrorReason.SourceEntryChanged,
                    "\u51ed\u636e\u7f16\u53f7\u4e0d\u4e00\u81f4",
                ),
            )
        }
        // The entry's device token is used as the key alias. A null or empty token is reported as
        // StorageFailed from SsoStorage rather than as an operation error.
        val keyAlias = entry.deviceToken
        if (keyAlias.isNullOrEmpty()) {
            return SignResult(
                error = AuthError(
                    source = AuthErrorSource.SsoStorage,
                    reason = AuthErrorReason.StorageFailed,
                    message = "\u81ea\u8eab\u6761\u76ee\u7f3a\u5c11\u79c1\u94a5\u522b\u540d",
                ),
            )
        }
        return try {
            val appId = target.appId
            // The client id depends on both the platform and the production flag, so the same
            // target can sign different payloads in different environments.
            val clientId = target.clientId(host.platform, host.environment.config.isProdEnv)
            // Signed payload: protocol tag followed by the login fields, one per line
            val message = arrayOf(
                "wdauth.sso.login.v1",
                request.instanceName,
                instanceId,
                appId,
                clientId,
                credentialId,
                targetInstanceHash,
            ).joinToString("\n").encodeToByteArray()
            val signed = com.bumptech.glide.d_2.c0(host.nativeBridge, operationId, keyAlias, SignMode.Sso, message)
            // The generation is read again after the suspending sign call. This lets a session
            // switch during signing be detected below.
            val signedGeneration = host.session.generation
            val span = SpanSpec(request.targetProduct, operationId = operationId, role = SpanRole.Source)
            EntryCache.withLock {
                // The comparison runs under the cache lock so the version cannot change between
                // the check and the return. For example, a snapshot taken at generation 5 with
                // signing finishing at generation 6 discards the signature as SourceEntryChanged.
                if (snapshot.generation != signedGeneration || snapshot.cacheVersion != EntryCache.version) {
                    SignResult(error = ErrorMapper.operation(AuthErrorReason.SourceEntryChanged, ""))
                } else {
                    // The Sign step is recorded only when the signature is kept, not when it is
                    // discarded as stale.
                    tracker.record(ResolveStep.Sign, span, io.ktor.utils.io.internal.p_2(signed.error))
                    signed
                }
            }
        } catch (t: Throwable) {
            // toAuthError rethrows plain cancellation, so coroutine cancellation still escapes
            // here while timeouts and other failures become error results.
            SignResult(error = toAuthError(t))
        }
    }

    /**
     * Sets the phase to WaitingSsoSource before checking isDone. The finally block puts the phase
     * back to Active whether block returns or throws.
     */
    suspend fun <T> runWithState(operation: Operation, block: suspend () -> T): T {
        operations.setPhase(operation, SessionState.WaitingSsoSource)
        if (operation.isDone) {
            throwAuthError(ErrorMapper.operation(AuthErrorReason.AppCancelled, ""))
        }
        try {
            return block()
        } finally {
            operations.setPhase(operation, SessionState.Active)
        }
    }

    /**
     * Asks the native bridge to discard an empty entry. If the bridge throws, the failure is
     * logged and key deletion is skipped. On iOS only, a discard with no error and a non-empty
     * alias also deletes the SSO key.
     */
    fun discardEntry(request: SsoRequest, error: AuthError, operationId: String) {
        val entry = emptyEntry(request)
        val span = SpanSpec(null, null, operationId)
        run discard@{
            val discardError = try {
                host.nativeBridge.discardEntry(entry)
            } catch (t: Throwable) {
                SessionAuthHost.logFailure("sso.discardEntry", t)
                return@discard
            }
            if (discardError == null && host.platform == Platform.IOS) {
                val keyAlias = entry.deviceToken?.takeIf { it.isNotEmpty() }
                if (keyAlias != null) {
                    // A returned key error is recorded as a Remove step, while a thrown exception
                    // is only logged; neither stops the method.
                    val result = runCatching { host.nativeBridge.deleteKey(keyAlias, SignMode.Sso) }
                    result.getOrNull()?.let { keyError ->
                        tracker.record(ResolveStep.Remove, span, io.ktor.utils.io.internal.p_2(keyError))
                    }
                    result.exceptionOrNull()?.let { SessionAuthHost.logFailure("sso.discardKey", it) }
                }
            }
        }
        // This sits outside the discard block, so the Discard step is recorded with Ok status even
        // when the bridge call failed.
        tracker.record(
            ResolveStep.Discard,
            SpanSpec(null, null, operationId),
            io.ktor.utils.io.internal.p_2(error, status = StepStatus.Ok),
        )
    }

    fun finishNative(operation: Operation) {
        // Failures are logged and swallowed, so the cleanup in executeOperation's finally block is
        // not cut short.
        runCatching { host.nativeBridge.finishOperation(operation.info.id) }
            .exceptionOrNull()?.let { SessionAuthHost.logFailure("sso.finishNative", it) }
    }

    /**
     * All three must hold: the operation is not done, its claimed generation equals the current
     * session generation, and no claim is recorded for the request's user.
     */
    fun isActive(operation: Operation, request: SsoRequest): Boolean =
        !operation.isDone && operation.claimedGeneration == host.session.generation && isCurrent(request)

    /**
     * Takes the state lock around isUnclaimed. Code that already holds that lock, such as
     * executeOperation, calls isUnclaimed directly.
     */
    fun isCurrent(request: SsoRequest): Boolean {
        val lock = this.lock
        lock.lock()
        try {
            return isUnclaimed(request)
        } finally {
            lock.unlock()
        }
    }

    // A request is unclaimed while no claim version has been recorded for its user
    fun isUnclaimed(request: SsoRequest): Boolean = (state.claims[request.userId] ?: 0L) == 0L

    /**
     * Looks up the operation by the handle's id under the registry lock; it must be an SsoLogin
     * operation that is not done. The failure is captured as a Throwable, mapped to an AuthError,
     * and the operation is completed only if it is still current. The finally block always
     * releases it.
     */
    suspend fun executeOperation(handle: android.support.v4.media.session.r, request: SsoRequest): SessionAuthResult {
        val kind = CredentialKind.SsoLogin
        val registryLock = operations.lock
        registryLock.lock()
        val operation = try {
            operations.byId[handle.b as String]?.takeIf { it.info.kind == kind && !it.isDone }
        } finally {
            registryLock.unlock()
        }
        if (operation == null) {
            return SessionAuthResult(
                AuthStatus.Failed,
                errors = listOf(ErrorMapper.operation(AuthErrorReason.InvalidOperation, "")),
            )
        }
        val token = Any()
        // The try body either throws from ssoLoginInSdkEnabled or throws NotSupported, so failure
        // is always a non-null Throwable. Cancellation caught here is rethrown by toAuthError on
        // the next step.
        val failure = try {
            host.environment.ssoLoginInSdkEnabled()
            throwAuthError(ErrorMapper.operation(AuthErrorReason.NotSupported, ""))
        } catch (t: Throwable) {
            t
        }
        try {
            val error = toAuthError(failure)
            // CredentialUnavailable is the one reason treated as failing before business start. It
            // marks the source credential unavailable, discards the entry and sets fallback on the
            // result.
            val cancelledBeforeBusinessStart = error.reason == AuthErrorReason.CredentialUnavailable
            // The locks nest in a fixed order: registry lock, then state lock, then source store
            // lock. Taking them in another order elsewhere could deadlock against this path.
            registryLock.lock()
            val finished = try {
                // An operation already cancelled is not completed and yields the cancelled result.
                if (operation.phase == SessionState.Cancelled) {
                    false
                } else {
                    lock.lock()
                    val current = try {
                        when {
                            // Once a claim exists for the user, this path neither completes the
                            // operation nor touches the source store.
                            !isUnclaimed(request) -> false
                            !cancelledBeforeBusinessStart -> true
                            else -> {
                                val sourceLock = SourceCredentialStore.lock
                                sourceLock.lock()
                                try {
                                    sourceStore.markUnavailable(request.sourceAppId, request.credentialId)
                                } finally {
                                    sourceLock.unlock()
                                }
                                true
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                    if (current) {
                        operations.complete(operation)
                    }
                    current
                }
            } finally {
                registryLock.unlock()
            }
            if (!finished) {
                return cancelledResult(request)
            }
            // Discarding happens after every lock has been released, because it calls into the
            // native bridge.
            if (cancelledBeforeBusinessStart) {
                discardEntry(request, error, operation.info.id)
            }
            return SessionAuthResult(
                status = if (error.isCancelled) {
                    AuthStatus.Cancelled
                } else {
                    AuthStatus.Failed
                },
                errors = listOf(error),
                fallback = cancelledBeforeBusinessStart,
            )
        } finally {
            // This runs on every exit, including the early cancelled return and a rethrown
            // cancellation.
            lock.lock()
            try {
                state.inFlight.remove(token)
            } finally {
                lock.unlock()
            }
            operations.release(operation)
            finishNative(operation)
        }
    }

    /**
     * Fetches the anonymous token, then the challenge, then the signature, then the login,
     * checking isActive between steps. Losing activity gives the cancelled result, while protocol
     * problems throw ApiException.
     */
    suspend fun performLogin(operation: Operation, request: SsoRequest, generation: Long): SessionAuthResult {
        val token = host.tokenLoader.anonymousToken()
        if (token.isEmpty()) {
            throwAuthError(
                ErrorMapper.operation(AuthErrorReason.TransportFailed, "\u65e0\u6cd5\u53d6\u5f97\u533f\u540d\u51ed\u636e"),
            )
        }
        if (!isActive(operation, request)) {
            return cancelledResult(request)
        }
        val span = SpanSpec(null, null, operation.info.id, phase = SpanPhase.Sign)
        val response: ApiResponse<DeviceCredentialChallengeResponse> = tracker.runRemote(
            ResolveStep.Challenge,
            span,
            this::responseError,
            { _: ApiResponse<DeviceCredentialChallengeResponse> -> io.ktor.utils.io.internal.p_2(null) },
        ) {
            sourceStore.requestChallenge(request, token)
        }
        val code = response.code
        // Both 0 and 200 count as success; any other code is mapped through fromCode with the
        // response message.
        val codeError = if (code != 0 && code != 200) {
            ErrorMapper.fromCode(code, response.message)
        } else {
            null
        }
        if (codeError != null) {
            throwAuthError(codeError)
        }
        val challenge = response.data
        // The clock is read after the challenge arrives. For example, expiresIn 60 with issuedAt
        // 1,000,000 gives expiresAt 1,060,000, and the check further down throws at or after that
        // time.
        val issuedAt = System.currentTimeMillis()
        val challengeId = challenge?.challengeId ?: ""
        val nonce = challenge?.nonce ?: ""
        if (challengeId.isEmpty() || nonce.isEmpty()) {
            throwAuthError(
                ErrorMapper.operation(AuthErrorReason.ProtocolFailed, "\u6311\u6218\u54cd\u5e94\u7f3a\u5c11\u5b57\u6bb5"),
            )
        }
        // The challenge lifetime is given in seconds
        val expiresAt = (challenge?.expiresIn ?: 0L) * 1000L + issuedAt
        val target = SsoApp.fromAppId(host.appId)
        // The client hash is the hex digest of the client id's encoded bytes.
        val clientHash = Digests.hex(host.clientId.encodeToByteArray())
        val loginRequest = SsoLoginRequest(null, challengeId, nonce, target, clientHash, null)
        if (!isActive(operation, request)) {
            return cancelledResult(request)
        }
        val signed: SignResult = tracker.runLocal(
            ResolveStep.Sign,
            span,
            { result: SignResult -> io.ktor.utils.io.internal.p_2(result.error) },
        ) {
            // Signing runs inside runWithState, so the operation shows WaitingSsoSource while the
            // signature is produced.
            runWithState(operation) { ssoLogin(loginRequest, operation.info.id) }
        }
        val signError = signed.error
        if (signError != null) {
            throwAuthError(signError)
        }
        // A signature that is empty but comes with no error is still rejected as a protocol
        // failure.
        if (signed.signature.isEmpty()) {
            throwAuthError(ErrorMapper.operation(AuthErrorReason.ProtocolFailed, "\u7b7e\u540d\u4e3a\u7a7a"))
        }
        if (!isActive(operation, request)) {
            return cancelledResult(request)
        }
        // Expiry is checked after signing and just before login, so slow signing can still
        // invalidate the challenge.
        if (System.currentTimeMillis() >= expiresAt) {
            throwAuthError(ErrorMapper.operation(AuthErrorReason.ChallengeExpired, ""))
        }
        // The status lambda reads this flag after the block has run, so Ok is recorded only when
        // the login result was kept.
        var loginStored = false
        return tracker.runRemote(
            ResolveStep.Login,
            span,
            { result: SessionAuthResult -> result.errors.firstOrNull() },
            { _: SessionAuthResult ->
                io.ktor.utils.io.internal.p_2(null, status = if (loginStored) StepStatus.Ok else null)
            },
        ) {
            val result = sourceStore.login(request, challengeId, nonce, signed.signature, token, generation)
            // Activity is checked again after the server login returns. If it was lost, the result
            // is replaced with the cancelled result even though the login call was already made.
            loginStored = isActive(operation, request)
            if (loginStored) result else cancelledResult(request)
        }
    }

    /**
     * Calls ssoLoginInSdkEnabled, then returns a group whose owner is a NotSupported error.
     */
    fun fetchEntryGroup(app: SsoApp): EntryGroup {
        host.environment.ssoLoginInSdkEnabled()
        return EntryGroup(owner = ErrorMapper.operation(AuthErrorReason.NotSupported, ""))
    }

    companion object {
        @JvmStatic
        fun toAuthError(e: Throwable): AuthError = when (e) {
            is ApiException -> e.error
            is TimeoutCancellationException -> AuthError(
                source = AuthErrorSource.SsoTransport,
                reason = AuthErrorReason.Timeout,
            )
            is CancellationException -> throw e
            else -> ErrorMapper.fromThrowable(e)
        }

        @JvmStatic
        fun cancelledResult(request: SsoRequest): SessionAuthResult = SessionAuthResult(AuthStatus.Cancelled, null)

        @JvmStatic
        fun throwAuthError(error: AuthError): Nothing = throw ApiException(error)

        @JvmStatic
        fun emptyEntry(request: SsoRequest): StoredSourceEntry =
            StoredSourceEntry(null, 0, null, null, null, null, null, null, null, null, false)
    }
}
