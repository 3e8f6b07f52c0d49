package com.pelnetec.talnenia.drm

/**
 * One hold on a book file in [tracker]: while any lease on [fileId] is open the file counts as in
 * use. [release] gives the hold back once; [retain] takes a further, separate hold on the same file.
 */
class BookLease(val tracker: FileUseTracker, val fileId: String) {

    private var released = false

    fun retain(): BookLease = tracker.acquire(fileId)

    fun release() {
        synchronized(tracker.lock) {
            if (released) return
            released = true
            val count = (tracker.counts[fileId] ?: 0) - 1
            if (count > 0) tracker.counts[fileId] = count else tracker.counts.remove(fileId)
        }
    }
}
