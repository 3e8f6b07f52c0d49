package com.pelnetec.talnenia.tools.download

/**
 * Members of DownloadManager that nothing in the app calls; moved out unchanged: io.sentry.hints.i_2 (an
 * obfuscated merged class, kind 5) exists nowhere. Its only reader is app/shelf/TrialLookupCoroutine.kt's
 * lookupTrial, which nothing calls.
 */
private class DownloadManagerPending {
    // was in DownloadManager's companion object
    val ioHelper = io.sentry.hints.i_2(5)
}
