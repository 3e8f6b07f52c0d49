/*
 * Holds one value behind a lock and hands any replaced value to release. On close it releases the
 * last value, then runs onDone, then untracks itself from DrmResourceRegistry. Each later step
 * still runs if an earlier one throws.
 */
package com.pelnetec.talnenia.drm

internal class ReleasableHandle(
    private val onDone: () -> Unit,
    private val release: (Any) -> Unit,
) : AutoCloseable {
    val lock = Any()

    private var value: Any? = null

    var closed = false
        private set

    fun swap(value: Any): Unit {
        // A closed handle keeps nothing, so the passed value is released right away.
        var valueToRelease: Any? = value
        run {
            run {
                synchronized(lock) {
                    if (!closed) {
                        // Swapping in the instance already held releases nothing; a different old
                        // instance is released instead.
                        valueToRelease = this.value?.takeIf { it !== value }
                        this.value = value
                    }
                }
                // Release runs outside the lock, so a slow release does not block close or another
                // swap.
                valueToRelease?.let { release(it) }
            }
        }
    }

    override fun close() {
        var currentValue: Any?
        synchronized(lock) {
            // Only the first close releases and runs onDone.
            if (closed) return
            closed = true
            currentValue = value
            value = null
        }
        try {
            currentValue?.let(release)
        } finally {
            try {
                onDone()
            } finally {
                DrmResourceRegistry.untrack(this)
            }
        }
    }
}
