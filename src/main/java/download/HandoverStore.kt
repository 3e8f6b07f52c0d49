package download


import app.entity.Token
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.sync3.SyncStatus as ActionKind
import login.LoginConfig
import app.network2.AuthRepository
import app.activation.ActivationGate
import app.error.ApiException
import app.error.ErrorCode
import app.tts4.SdkInitializer
import app.vault.SessionGuard

import java.util.concurrent.CancellationException

/**
 * Keeps download records in memory and hands them over to the database on a background
 * handler thread. The four-argument constructor builds a login attempt guarded by a mutex instead.
 */
class HandoverStore {

    /**
     * Field types depend on the constructor: login keeps a Mutex, Token, LoginConfig and
     * AuthRepository here; downloads keep an ArrayList, DispatchHolder, FileDownloadDatabase and
     * Handler.
     */
    private val pendingIds: Any
    private val store: Any
    private val delegate: Any
    private val delayMillis: Long
    private val handler: Any

    /**
     * Holds either a login ActionKind or the Thread parked until the handler thread wakes it.
     */
    @Volatile
    var state: Any? = null

    /** Login role: the token this attempt would activate. */
    val token: Any get() = store

    /** Login role: the attempt id, compared with the current attempt before delivery. */
    val generation: Long get() = delayMillis

    /**
     * Login constructor: pendingIds holds the mutex, store the token and handler the repository.
     * State starts as PENDING.
     */
    constructor(token: Token, attemptId: Long, config: LoginConfig, repository: AuthRepository) {
        store = token
        // the attempt id, compared with ActivationGate.generation
        delayMillis = attemptId
        delegate = config
        handler = repository
        state = ActionKind.PENDING
        pendingIds = Mutex()
    }

    /**
     * The mutex serialises login calls on this attempt. ActivationGate.lock is held only around
     * state checks and writes, never across the network query.
     */
    suspend fun checkLogin(email: String): Int = (pendingIds as Mutex).withLock {
        ActivationGate.lock.lock()
        try {
            checkNotCancelled()
            state = ActionKind.CHECKING
        } finally {
            ActivationGate.lock.unlock()
        }
        try {
            val repository = handler as AuthRepository
            val accountName = (store as Token).accessToken
            val result = withContext(repository.dispatcher) {
                repository.queryLogin(accountName, email)
            }
            ActivationGate.lock.lock()
            try {
                // Checked again after the query, since the attempt may have been cancelled or
                // superseded meanwhile. A result of 0 gives VERIFIED; any other value gives
                // LIMITED.
                checkNotCancelled()
                state = if (result == 0) ActionKind.VERIFIED else ActionKind.LIMITED
            } finally {
                ActivationGate.lock.unlock()
            }
            result
        } catch (methodImpl: Exception) {
            ActivationGate.lock.lock()
            try {
                // FAILED is set only if this is still the current attempt and it was not
                // cancelled. The exception is rethrown either way.
                if (ActivationGate.generation == delayMillis && state != ActionKind.CANCELLED) {
                    state = ActionKind.FAILED
                }
            } finally {
                ActivationGate.lock.unlock()
            }
            throw methodImpl
        }
    }

    /**
     * No attempt mutex is taken here. The guard is held only for the cancellation checks before
     * and after the fetch.
     */
    suspend fun loadPendingList(): List<*> {
        ActivationGate.lock.lock()
        try {
            checkNotCancelled()
        } finally {
            ActivationGate.lock.unlock()
        }
        val repository = handler as AuthRepository
        val list = repository.fetchPending((store as Token).accessToken)
        ActivationGate.lock.lock()
        try {
            checkNotCancelled()
        } finally {
            ActivationGate.lock.unlock()
        }
        return list
    }

    /**
     * Passes only if state is neither CANCELLED nor COMMITTED and currentAttempt still equals this
     * attempt id. Otherwise it throws CancellationException. Callers hold ActivationGate.lock.
     */
    private fun checkNotCancelled() {
        val current = state
        if (current != ActionKind.CANCELLED && current != ActionKind.COMMITTED) {
            if (ActivationGate.generation == delayMillis) {
                return
            }
        }
        throw CancellationException("login attempt superseded")
    }

    /**
     * Sets state back to PENDING. The repository call runs in the caller's context, without the
     * dispatcher switch used in checkLogin.
     */
    suspend fun reportLogin(email: String): Int = (pendingIds as Mutex).withLock {
        ActivationGate.lock.lock()
        try {
            checkNotCancelled()
            state = ActionKind.PENDING
        } finally {
            ActivationGate.lock.unlock()
        }
        val repository = handler as AuthRepository
        val result = repository.reportLogin((store as Token).accessToken, email)
        ActivationGate.lock.lock()
        try {
            checkNotCancelled()
        } finally {
            ActivationGate.lock.unlock()
        }
        result
    }

    /**
     * Activates the login on this device: runs the device check for [clientId] and, when the
     * device is allowed, stores the token as the session's and marks the attempt COMMITTED. A
     * device over the account's limit fails with the server's code (OverDeviceLimit).
     */
    suspend fun commit(clientId: String) {
        lastClientId = clientId
        val result = checkLogin(clientId)
        if (result != 0) {
            throw ApiException(result, ErrorCode.OverDeviceLimit.message, null)
        }
        ActivationGate.lock.lock()
        try {
            checkNotCancelled()
            SdkInitializer.requireSdk().core.tokenProvider.saveSession(store as Token)
            SessionGuard.pendingTokens.remove((store as Token).accessToken)
            state = ActionKind.COMMITTED
        } finally {
            ActivationGate.lock.unlock()
        }
    }

    /** Runs [commit] again with the client id of the last try (after a device was freed). */
    suspend fun retryCommit() {
        commit(lastClientId ?: throw IllegalStateException("login attempt was never committed"))
    }

    @Volatile
    private var lastClientId: String? = null

    companion object {
        /** The access tokens of logins waiting for activation (the same set as SessionGuard.pendingTokens). */
        @JvmStatic
        val entries: MutableSet<String> get() = SessionGuard.pendingTokens
    }
}
