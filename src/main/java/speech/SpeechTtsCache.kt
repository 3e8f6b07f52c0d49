/*
 * Deduplicates and caches text-to-speech synthesis per user session: a call returns a stored clip,
 * joins a request already running for the same voice and text, or starts a new one through the
 * dispatcher. One mutex guards all maps and counters, and only the caller that started a request
 * records its outcome. forceRefresh skips the stored clip and replaces any running request. A
 * change of user or generation wipes stored clips and cancels running requests before a call
 * proceeds.
 */
package speech

import app.vault.UserScope
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SpeechTtsCache(
    private val scope: CoroutineScope,
    private val dispatcher: suspend (UserScope?, SpeechTtsSynthesisRequest, Long) -> SpeechTtsAudio,
    private val sessionProvider: () -> UserScope
) {
    private val mutex = Mutex()
    /**
     * Keyed by cacheKey, whose insertion order doubles as recency order, so the first entry is the
     * one evicted.
     */
    private val resultCache = LinkedHashMap<String, SpeechTtsAudio>()
    private val inFlight = HashMap<String, Deferred<Result<SpeechTtsAudio>>>()
    private var lastSequence = 0L
    private var cachedBytes = 0L
    private var currentKey: OwnerIdentity? = null
    private val nextId = AtomicReference(0L)

    /**
     * Prefers a UserScope already in the coroutine context over sessionProvider, and calls
     * ensureCurrent on it before returning.
     */
    private suspend fun getOrCreateSession(): UserScope = ((coroutineContext[UserScope.Key] as UserScope?) ?: sessionProvider()).apply { ensureCurrent() }

    suspend fun synthesize(request: SpeechTtsSynthesisRequest): SpeechTtsAudio {
        val session = getOrCreateSession()
    val result = synthesizeCached(request, session)
    session.ensureCurrent()
    return result
    }

    private suspend fun synthesizeCached(request: SpeechTtsSynthesisRequest, session: UserScope): SpeechTtsAudio {
        val key = request.cacheKey()
        // A hit leaves withLock through a non-local return, which still releases the mutex;
        // otherwise the pair holds the shared Deferred and whether this caller started it.
        val firstRequest = mutex.withLock {
            updateSession(session)
            val cached = resultCache[key]
            if (cached != null) {
                // Re-insert so the entry moves to the end of the insertion order
                resultCache.remove(key)
                resultCache[key] = cached
                return cached.copy(isComplete = true)
            }
            val existing = inFlight[key]
            if (existing != null) {
                existing to false
            } else {
                val created = startRequest(request, session)
                inFlight[key] = created
                created to true
            }
        }
        val outcome = try {
            // The Deferred is LAZY, so the first await, by starter or joiner, starts the
            // synthesis.
            firstRequest.first.await()
        } catch (e: CancellationException) {
            // Only the starter cleans up, and NonCancellable lets it take the lock while being
            // cancelled; a joiner just rethrows, for example when forceRefresh or a session change
            // cancelled the shared request.
            if (firstRequest.second) {
                withContext(NonCancellable) { mutex.withLock { finishRequest(key, firstRequest.first, null) } }
            }
            throw e
        }
        if (firstRequest.second) {
            // A failure is passed as null, so finishRequest drops it from inFlight without caching
            // it, and getOrThrow rethrows it to each awaiting caller.
            mutex.withLock { finishRequest(key, firstRequest.first, outcome.getOrNull()) }
        }
        val mutableValue = outcome.getOrThrow()
        return if (firstRequest.second) {
            mutableValue
        } else {
            mutableValue.copy(isComplete = true)
        }
    }

    suspend fun forceRefresh(request: SpeechTtsSynthesisRequest): SpeechTtsAudio {
    val session = getOrCreateSession()
        val key = request.cacheKey()
        val deferred = mutex.withLock {
            updateSession(session)
            // Once the old request is removed, its starter's finishRequest finds no matching entry
            // and does nothing.
            inFlight.remove(key)?.cancel()
            startRequest(request, session).also { inFlight[key] = it }
        }
        val outcome = try {
            deferred.await()
        } catch (e: CancellationException) {
            withContext(NonCancellable) { mutex.withLock { finishRequest(key, deferred, null) } }
            throw e
        }
        mutex.withLock { finishRequest(key, deferred, outcome.getOrNull()) }
        val result = outcome.getOrThrow()
        session.ensureCurrent()
        return result
    }

    /**
     * Called under the mutex by the caller that started [deferred], once it finished. Unless the
     * request was replaced meanwhile, it leaves the in-flight map (so a failure is not kept) and
     * its audio joins the results: the most recent 40 entries up to 8 MiB, the oldest evicted first
     * and at least one kept.
     */
    private fun finishRequest(key: String, deferred: Deferred<Result<SpeechTtsAudio>>, audio: SpeechTtsAudio?) {
        if (inFlight[key] !== deferred) return
        inFlight.remove(key)
        if (audio == null) return
        resultCache.remove(key)?.let { cachedBytes -= it.audioBytes.size }
        resultCache[key] = audio
        cachedBytes += audio.audioBytes.size
        // Example: 40 clips totalling 7 MiB plus a new 2 MiB clip gives 41 entries and 9 MiB, so
        // the oldest go until both limits hold; a lone 10 MiB clip stays.
        while ((resultCache.size > 40 || cachedBytes > 8388608L) && resultCache.size > 1) {
            val eldest = resultCache.entries.first()
            cachedBytes -= eldest.value.audioBytes.size
            resultCache.remove(eldest.key)
        }
    }

    private fun startRequest(request: SpeechTtsSynthesisRequest, session: UserScope?): Deferred<Result<SpeechTtsAudio>> {
        val requestId = nextId.get() + 1L
        nextId.getAndSet(requestId)
        // A present session joins the coroutine context, and runCatching turns dispatcher failures
        // into one Result shared by every awaiter.
        return scope.async(session ?: EmptyCoroutineContext, CoroutineStart.LAZY) {
            runCatching { dispatcher(session, request, requestId) }
        }
    }

    private fun updateSession(session: UserScope?) {
        session?.ensureCurrent()
        val newKey = session?.let { OwnerIdentity(userId = it.userId, generation = it.generation) }
        if (currentKey != newKey) {
            resultCache.clear()
            cachedBytes = 0L
            lastSequence = 0L
            val completions = inFlight.values.toList()
            inFlight.clear()
            completions.forEach { it.cancel() }
            currentKey = newKey
        }
    }
}
