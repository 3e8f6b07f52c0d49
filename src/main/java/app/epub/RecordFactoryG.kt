package app.epub

import kotlinx.coroutines.yield

/**
 * The configuration a [com.pelnetec.talnenia.tools.download.DownloadSession] is built with. The
 * session keeps it as `config`; DownloadReporter waits on it before reporting a request as waiting.
 */
class RecordFactoryG {

    /**
     * Waits until the configuration lets the request for [fileId] of [session] be reported as
     * waiting. No setting holds a request back, so this only yields once (and throws when the
     * caller was cancelled).
     */
    suspend fun await(fileId: String, session: Any) {
        yield()
    }
}
