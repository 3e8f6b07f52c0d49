/*
 * Hands out increasing ids from an AtomicInteger held by a TaggedDispatcher and guards blocks with
 * a StateMutex in two ways.
 */
package store

import app.core2.TaggedDispatcher
import app.countrycode.SendVerifyCodeCoroutine
import drm.DownloadTaskInfo
import flows.FlowItem
import flows.ReaderFlow
import java.util.concurrent.atomic.AtomicInteger
import locking.StateMutex
import locking.StateMutexFactory

class LockedCounter(name: String) : CounterContract {
    val mutex: StateMutex = StateMutexFactory.create()
    val counter = TaggedDispatcher(12)
    override fun nextId(token: SendVerifyCodeCoroutine): Int {
        // incrementAndGet adds one atomically and returns the new value, so concurrent callers get
        // distinct ids.
        return (counter.target as AtomicInteger).incrementAndGet()
    }

    /**
     * Tries the lock without waiting and runs the block either way, passing in whether the lock
     * was taken. Only a taken lock is released, even if the block throws.
     */
    override suspend fun <T> withLock(block: suspend (Boolean) -> T): T {
        val locked = mutex.tryLock()
        try {
            return block(locked)
        } finally {
            if (locked) mutex.unlock(null)
        }
    }

    /**
     * Suspends until the lock is held; the finally releases it whether the block returns or
     * throws.
     */
    override suspend fun <T> withLockAndCall(block: suspend () -> T): T {
        mutex.lock()
        try {
            return block()
        } finally {
            mutex.unlock(null)
        }
    }

    override suspend fun currentCount(): Int {
        return (counter.target as AtomicInteger).get()
    }

    override fun getSource(): FlowItem = flow
    val flow = ReaderFlow(
        (DownloadTaskInfo(
            2, 8, null
        ))
    )


}
