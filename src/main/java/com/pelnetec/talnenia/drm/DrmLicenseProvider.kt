package com.pelnetec.talnenia.drm

import java.util.concurrent.CancellationException

class DrmLicenseProvider internal constructor() {
    internal val clock: () -> Long = CurrentTimeMillisFunction.CURRENT_TIME

    private val handlersByKey = mutableMapOf<DrmPlaintextScope, List<EventDispatcher>>()
    /** The registered entries by scope; read and changed under this provider's lock. */
    internal val entries: MutableMap<DrmPlaintextScope, List<EventDispatcher>> get() = handlersByKey
    internal val running = mutableMapOf<DrmPlaintextScope, Long>()

    internal fun snapshotHandlers(
    ): List<Pair<DrmPlaintextScope, EventDispatcher>> {
        // Copy under the lock so that isActive runs outside it.
        val snapshot = synchronized(this) { handlersByKey.toList() }
        return snapshot.mapNotNull { (key, handlers) ->
            val active =
                handlers.filter { handler ->
                    val isActive = handler.isActive()
                    if (!isActive) {
                        // Inactive handlers are dropped by identity, and a key whose list empties
                        // is removed.
                        synchronized(this@DrmLicenseProvider) {
                            val current = handlersByKey[key]
                            if (current != null) {
                                val updated = current.filterNot { it === handler }
                                if (updated.isEmpty()) {
                                    handlersByKey.remove(key)
                                } else {
                                    handlersByKey[key] = updated
                                }
                            }
                        }
                    }
                    isActive
                }
            // Only the first active handler per key is dispatched.
            active.firstOrNull()?.let { key to it }
        }
    }

    internal suspend fun dispatchValidation(trigger: ValidationTrigger) {
        val handlers = snapshotHandlers()
        handlers
            .forEach { (key, handler) ->
                val action =
                    synchronized(this) {
                        // Recheck under the lock, since the handler may have been removed after
                        // the snapshot; a key already running is skipped so it never runs twice at
                        // once.
                        val current = handlersByKey[key]
                        if (current.isNullOrEmpty()) return@synchronized null
                        if (current.none { it === handler }) return@synchronized null
                        if (running.containsKey(key)) return@synchronized null
                        running[key] = clock()
                        handler.action
                    } ?: return@forEach

                try {
                    action(trigger)
                } catch (e: CancellationException) {
                    // Rethrown so the calling coroutine still stops.
                    throw e
                } catch (e: Exception) {
                    // a failing handler does not stop the remaining ones
                } finally {
                    // Cleared even on failure, otherwise the key would stay blocked.
                    synchronized(this@DrmLicenseProvider) {
                        running.remove(key)
                    }
                }
            }
    }
}
