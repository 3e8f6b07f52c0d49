package com.pelnetec.talnenia.tools.download

import com.pelnetec.talnenia.drm.FileTicket

/**
 * Downloads again a protected book that [DownloadManager.processProtectedBooks] reserved ([ticket] is marked
 * dispatched): while [session] is still the signed-in one, its file is requested through [manager] and the ticket
 * leaves the waiting list. Otherwise only the dispatch mark goes, so a later pass can start it.
 */
internal fun redownloadProtectedBook(session: DownloadSession3, ticket: FileTicket, manager: DownloadManager) {
    val pending = DownloadManager.pendingRedownloads
    if (manager.released || session !== DownloadManager.currentSession() || !session.isAccountReady()) {
        synchronized(pending) { pending.dispatched.remove(ticket) }
        DownloadManager.logRedownload(ticket, "session_ended")
        return
    }
    manager.download(ticket.fileId, false)
    pending.remove(ticket, true)
    DownloadManager.logRedownload(ticket, "requested")
}
