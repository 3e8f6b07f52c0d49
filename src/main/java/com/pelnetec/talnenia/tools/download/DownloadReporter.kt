package com.pelnetec.talnenia.tools.download

class DownloadReporter(val manager: DownloadSession) {

    /** Reports a failed preparation of [fileId] to the manager. */
    fun reportFailure(fileId: String, session: DownloadSession3, error: Throwable?) {
        DownloadSession.startIfConnected(
            manager,
            PreparationEvent(fileId = fileId, session = session, end = DownloadStatus.FAILED, error = error)
        )
    }

    val isRunning: Boolean get() {
        // Running needs both the foreground flag and an unclosed manager.
        return manager.foreground && !manager.closed.get()
    }

    /** Waits on the manager's config for the request, then reports it as waiting. */
    suspend fun awaitSession(fileId: String, session: DownloadSession3) {
        (manager.config).await(fileId, session)
        // Sent only after the await returns, so WAITING is reported once the config wait is over.
        DownloadSession.startIfConnected(
            manager,
            PreparationEvent(fileId = fileId, session = session, end = DownloadStatus.WAITING)
        )
    }
}
