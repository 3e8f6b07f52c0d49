package com.pelnetec.talnenia.ui.reader.readium

/** Members of ReaderEventHandler2 that nothing in the app calls; moved out unchanged: kind 9 needs Readium's internals (ReadiumOpenedPublication holds a Readium publication, i00.j0_2), kind 2 the reader's applyProfileRescan, which it does not hold. Nothing builds ReaderEventHandler2 with kind 2 or 9. */
private class ReaderEventHandler2Pending(val activity: ReadiumReaderActivity, val kind: Int) {
    fun invoke(p1: Any?) {
        when (kind) {
            2 -> {
                val rescan = p1 as ReaderPublicationProfileRescan
                val profile = rescan.profile
                // The profile is read on the calling thread and then applied on the UI thread.
                activity.runOnUiThread { activity.applyProfileRescan(rescan, profile) }
                Unit
            }
            9 -> {
                val cancelled = p1 as ReadiumOpenedPublication
                activity.releaseAbandonedSession(cancelled.bookSession, "open_cancelled_before_handoff")
                Unit
            }
        }
    }
}
