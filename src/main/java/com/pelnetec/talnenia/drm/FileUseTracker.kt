/*
 * Counts active leases per file id under one lock. acquire raises the count and returns a
 * BookLease, isInUse reports whether the count is positive, and runWithLock pairs an acquire with
 * lease.release() in a finally block.
 */
package com.pelnetec.talnenia.drm

class FileUseTracker(val store: Any? = null) {

    val lock = Any()
    val counts = LinkedHashMap<String, Int>()

    fun acquire(fileId: String): BookLease = synchronized(lock) {
        // Blank ids are rejected before any count changes.
        require(!fileId.isBlank())
        counts[fileId] = (counts[fileId] ?: 0) + 1
        BookLease(this, fileId)
    }

    fun isInUse(fileId: String): Boolean = synchronized(lock) { (counts[fileId] ?: 0) > 0 }

    // Keeps the file leased while the action runs and releases it afterwards.
    suspend fun <T> runWithLock(fileId: String, action: suspend (BookLease) -> T): T {
        val lease = acquire(fileId)
        try {
            return action(lease)
        } finally {
            lease.release()
        }
    }

    companion object {
        val DEFAULT = FileUseTracker()
    }
}
