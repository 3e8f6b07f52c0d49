package drm

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds descriptor entries by key and releases one only while it is still held: a release waits
 * within the 120 s retention window (at most 10 s) and then checks the entry again. [pending] is
 * true while any release is waiting.
 */
class ReleaseTracker(
    private val store: DescriptorStore,
) {
    private val clock: () -> Long = { System.currentTimeMillis() }
    private val delay: suspend (Long) -> Unit = { kotlinx.coroutines.delay(it) }
    private val pendingDoneness = MutableStateFlow(false)

    val pending: StateFlow<Boolean> = pendingDoneness.asStateFlow()

    private val lock = Any()
    private val byPath = mutableMapOf<String, DescriptorOffset>()
    // Number of releases currently waiting on each entry.
    private val refs = mutableMapOf<DescriptorOffset, Int>()

    /**
     * A waiter that finishes after clear finds no count for its entry and leaves nothing behind.
     */
    fun clear() {
        synchronized(lock) {
            byPath.clear()
            refs.clear()
            pendingDoneness.value = false
        }
    }

    /**
     * Releases the entry stored under [uctx] if it belongs to [source] (and to [version], when given).
     * Returns false if the entry is no longer held or its retention window has passed; otherwise waits
     * and returns whether the entry is still held afterwards.
     */
    suspend fun release(
        source: String,
        uctx: String,
        version: Long?,
    ): Boolean {
        val owner =
            synchronized(lock) {
                byPath[uctx]
            } ?: return false
        // The version is compared only when one is given.
        if (owner.descriptor.path != source || (version != null && owner.descriptor.version != version)) {
            return false
        }
        var held = false
        // Uses containsValue, so the entry must still be mapped under some key, not necessarily
        // uctx.
        store.withDescriptor(owner.descriptor) {
            held = synchronized(lock) { byPath.containsValue(owner) }
        }
        if (!held) {
            return false
        }
        // Example: an offset 115 s old leaves 5000 ms, so the wait is 5 s; one 30 s old leaves
        // 90000 ms, capped to a 10 s wait.
        val remaining = 120_000L - (clock() - owner.offset)
        if (remaining <= 0L) {
            return false
        }
        val acquired =
            store.withDescriptor(owner.descriptor) {
                synchronized(lock) {
                    refs[owner] = (refs[owner] ?: 0) + 1
                    pendingDoneness.value = true
                }
            }
        // No count was added, so returning here needs no cleanup.
        if (!acquired) {
            return false
        }
        try {
            delay(minOf(10_000L, remaining))
            var stillHeld = false
            store.withDescriptor(owner.descriptor) {
                stillHeld = synchronized(lock) { byPath.containsValue(owner) }
            }
            return stillHeld
        } finally {
            // Runs even when cancelled during the delay; pending stays true while other waiters
            // remain.
            synchronized(lock) {
                val remainingReferences = refs[owner] ?: 0
                if (remainingReferences <= 1) {
                    refs.remove(owner)
                } else {
                    refs[owner] = remainingReferences - 1
                }
                pendingDoneness.value = refs.isNotEmpty()
            }
        }
    }
}
