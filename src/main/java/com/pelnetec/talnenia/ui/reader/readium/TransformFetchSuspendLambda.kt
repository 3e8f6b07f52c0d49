/*
 * Works as a resumable state machine driven by state: 0 is the lock-free cache check, 1 follows
 * acquiring fetchLock, 2 follows awaiting a pending request, 3 follows prepareFetch, 4 follows the
 * loader, and 5 follows completeFetch. Every call that can suspend has its inputs and next state
 * stored in fields beforehand, so a resume can continue from those fields alone. From state 1
 * onward, each step runs inside releaseAfter. That keeps the lock held across a suspension and
 * releases it when the step finally returns or throws. In every path that reaches completeFetch,
 * the loaded bytes are passed to ws.n_2.Z, whether it returns, suspends or throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.pelnetec.talnenia.ui.reader.readium

import errors.IllegalBranchException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import sync.TimingLock
import sync.TimingRecord
import util.Outcome
import util.OutcomeFailure
import util.OutcomeSuccess

/**
 * Page fetch: answers from the cache when it can, otherwise takes the
 * cache's lock, reuses a pending request for the same href or runs the
 * cache's loader, and completes the fetch from the loaded bytes, which are
 * wiped afterwards.
 */
internal class TransformFetchSuspendLambda(
    private val cache: ReadiumImagePageCache,
    private val href: String,
    private val priority: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>, Any?> {

    /**
     * Taken before the first cache lookup and passed to every later stage, so all stages measure
     * from one instant.
     */
    private var startNanos: Long = 0L
    /**
     * The cache's fetchLock, kept so any later state can unlock it.
     */
    private var mutex: TimingRecord? = null
    /**
     * Needed through states 3 and 4. It is cleared when handing off to a pending request or to
     * completeFetch.
     */
    private var cacheHolder: ReadiumImagePageCache? = null
    /**
     * Holds the href through states 1 to 4. In state 5 it holds the successful Outcome, so its
     * bytes are still reachable after completeFetch resumes.
     */
    private var pendingValue: Any? = null
    /**
     * Holds the request priority until a hand-off, after which it is overwritten.
     */
    private var chunkIndex: Int = 0
    private var retryCount: Int = 0
    private var stepCount: Int = 0
    private var state: Int = 0

    /**
     * value is ignored. The copy starts at state 0 with the same cache, href and priority.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val next = TransformFetchSuspendLambda(cache, href, priority, completion as Continuation<Any?>)
        return next as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as TransformFetchSuspendLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (state) {
            0 -> {
                result.throwOnFailure()
                val stampStartNanos = System.nanoTime()
                // Returned, not thrown.
                if (this.cache.closed) return ReadiumImagePageCache.closedError()
                val hit = ReadiumImagePageCache.getCachedPage(cache, this.href, this.priority, stampStartNanos)
                if (hit != null) return hit
                val fetchLock = this.cache.fetchLock
                // Inputs are stored before locking, because fetchLocked reads them only from these
                // fields.
                mutex = fetchLock
                cacheHolder = this.cache
                pendingValue = this.href
                startNanos = stampStartNanos
                chunkIndex = this.priority
                retryCount = 0
                // Set before lock, so a suspended lock resumes in state 1.
                state = 1
                if (fetchLock.lock(this) === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED
                }
                // The lock was taken without suspending, so this continues directly under it.
                return releaseAfter { fetchLocked() }
            }
            1 -> {
                result.throwOnFailure()
                return releaseAfter { fetchLocked() }
            }
            // The result is the Outcome delivered by awaitPendingPage.
            2 -> return releaseAfter {
                result.throwOnFailure()
                result as Outcome
            }
            3 -> return releaseAfter {
                result.throwOnFailure()
                // prepareFetch has finished, so the loader runs next.
                fetchWithLoader()
            }
            4 -> return releaseAfter {
                result.throwOnFailure()
                // The loader resumed with its Outcome.
                completeWithOutcome(result)
            }
            5 -> return releaseAfter {
                val outcome = pendingValue as Outcome
                try {
                    result.throwOnFailure()
                    result as Outcome
                } finally {
                    // This runs even when completeFetch resumed with a failure.
                    ws.n_2.Z((outcome as OutcomeSuccess).value as ByteArray)
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /** Runs [step] under the lock taken in state 0 and releases it unless the step suspended. */
    private inline fun releaseAfter(step: () -> Any?): Any? {
        // A throwing step releases the lock before the exception propagates.
        val outcome = try {
            step()
        } catch (t: Throwable) {
            (mutex as TimingLock).unlock(null)
            throw t
        }
        // A suspended step keeps the lock, and the state it resumes into releases it.
        if (outcome === CoroutineSingletons.COROUTINE_SUSPENDED) return outcome
        (mutex as TimingLock).unlock(null)
        return outcome
    }

    private fun fetchLocked(): Any? {
        val owner = cacheHolder as ReadiumImagePageCache
        val requestHref = pendingValue as String
        val requestPriority = chunkIndex
        val stampStartNanos = startNanos
        // Rechecked under the lock, because another fetch may have closed the cache or filled it
        // while this one waited.
        if (owner.closed) return ReadiumImagePageCache.closedError()
        val hit = ReadiumImagePageCache.getCachedPage(owner, requestHref, requestPriority, stampStartNanos)
        if (hit != null) return hit
        var pending = owner.pendingFetch
        // A pending fetch for a different href is ignored, and this call goes on to load its own
        // page.
        if (pending != null && pending.href != requestHref) {
            pending = null
        }
        if (pending != null) {
            // Reuse the pending request for this href at the new priority.
            pending.priority = requestPriority
            val request = pending.request
            cacheHolder = null
            pendingValue = null
            chunkIndex = retryCount
            retryCount = 0
            stepCount = 0
            state = 2
            return owner.awaitPendingPage(requestHref, requestPriority, request, stampStartNanos, this)
        }
        stepCount = 0
        state = 3
        // If prepareFetch suspends, the resume arrives in state 3, which calls fetchWithLoader.
        val prepared = ReadiumImagePageCache.prepareFetch(owner, this)
        if (prepared === CoroutineSingletons.COROUTINE_SUSPENDED) return prepared
        return fetchWithLoader()
    }

    private fun fetchWithLoader(): Any? {
        val owner = cacheHolder as ReadiumImagePageCache
        val requestHref = pendingValue as String
        // pageLoader is read under the cache's monitor. A null loader is reported as closedError.
        val loader = synchronized(owner) { owner.pageLoader }
        if (loader == null) return ReadiumImagePageCache.closedError()
        state = 4
        val loaded = loader.invoke(requestHref, this)
        if (loaded === CoroutineSingletons.COROUTINE_SUSPENDED) return loaded
        return completeWithOutcome(loaded)
    }

    private fun completeWithOutcome(loaded: Any?): Any? {
        val outcome = loaded as Outcome
        // A failure is returned as is and never reaches completeFetch.
        if (outcome is OutcomeFailure) return outcome
        if (outcome !is OutcomeSuccess) throw IllegalBranchException()
        val owner = cacheHolder as ReadiumImagePageCache
        val requestHref = pendingValue as String
        val requestPriority = chunkIndex
        val bytes = outcome.value as ByteArray
        cacheHolder = null
        // The outcome is kept in pendingValue so that state 5 can still reach the bytes.
        pendingValue = outcome
        chunkIndex = retryCount
        retryCount = stepCount
        state = 5
        // When completeFetch does not suspend, the bytes go to ws.n_2.Z on both the throw path and
        // the return path. When it does suspend, state 5 passes them instead.
        val completed = try {
            ReadiumImagePageCache.completeFetch(owner, requestHref, requestPriority, bytes, startNanos, this)
        } catch (t: Throwable) {
            ws.n_2.Z(bytes)
            throw t
        }
        if (completed === CoroutineSingletons.COROUTINE_SUSPENDED) return completed
        ws.n_2.Z(bytes)
        return completed
    }
}
