package com.pelnetec.talnenia.drm

import drm.DrmOptions

/**
 * The licences whose renewal is scheduled, by the scope they were opened for. Read and changed
 * under this object's lock.
 */
internal class RenewSchedules {
    val items = LinkedHashMap<DrmPlaintextScope, DrmOptions>()

    fun hasEntries(): Boolean = synchronized(this) { items.isNotEmpty() }

    fun entries(): List<Pair<DrmPlaintextScope, DrmOptions>> = synchronized(this) { items.toList() }
}

/** When the licence should be renewed, in epoch milliseconds. */
internal fun DrmOptions.nextDueAt(): Long? = dueAtSec * 1000L
