package com.pelnetec.talnenia.ui.reader.readium

/** Members of ReaderEventHandler2 that nothing in the app calls; moved out unchanged: they need Readium's internals (ReadiumOpenedPublication holds a Readium publication, i00.j0_2). Nothing builds ReaderEventHandler2 with kind 9. */
private class ReaderEventHandler2Pending(val activity: ReadiumReaderActivity, val kind: Int) {
    fun invoke(p1: Any?) {
        when (kind) {
            9 -> {
                val cancelled = p1 as ReadiumOpenedPublication
                activity.releaseAbandonedSession(cancelled.bookSession, "open_cancelled_before_handoff")
                Unit
            }
        }
    }
}
