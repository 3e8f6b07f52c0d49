package app.trial

import kotlinx.coroutines.sync.Mutex as SuspendLock
import kotlinx.coroutines.sync.Mutex as newSuspendLock

/**
 * [TrialEndCallback] that forwards to a [BookReadTrialFeature].
 * When created without a feature it holds a [SuspendLock], used by [tryAcquire].
 */
class SuspendTrialGate private constructor(private val target: Any) : TrialEndCallback {
    /**
     * target is either a SuspendLock or a feature, and each method casts it. Shelf and exit calls
     * need the feature constructor, while tryAcquire needs this one.
     */
    constructor() : this(newSuspendLock())
    constructor(feature: BookReadTrialFeature) : this(feature as Any)

    override fun addToShelf() {
        (target as BookReadTrialFeature).addToBookshelf()
    }

    override fun removeFromShelf() {
        (target as BookReadTrialFeature).onInShelfClick()
    }

    /**
     * Runs [flow] while holding the lock.
     * Returns false without running it if the lock is already held, true otherwise.
     */
    suspend fun tryAcquire(flow: suspend () -> Unit): Boolean {
        val lock = target as SuspendLock
        if (!lock.tryLock()) return false
        // A throwing flow still releases the lock.
        try { flow() } finally { lock.unlock(null) }
        return true
    }

    override fun exitReading() {
        (target as BookReadTrialFeature).startPurchase(null)
    }
}
