package com.pelnetec.talnenia.tools.download

import com.pelnetec.talnenia.drm.FileTicket
import com.pelnetec.talnenia.drm.LicenseKey

/**
 * Protected books waiting to be downloaded again, one ticket per user, resource and file, and the
 * tickets already handed to a download. Callers hold the object's lock while they read or change it.
 */
internal class PendingRedownloads {
    val tickets = LinkedHashMap<LicenseKey, FileTicket>()
    val dispatched = LinkedHashSet<FileTicket>()

    /**
     * Drops [ticket] if it is still the one stored for its key; with [dispatchedToo] its dispatch
     * mark goes as well.
     */
    fun remove(ticket: FileTicket, dispatchedToo: Boolean) = synchronized(this) {
        val ref = ticket.ticket
        val key = LicenseKey(ref.userId, ref.resourceId, ticket.fileId)
        if (tickets[key] === ticket) tickets.remove(key)
        if (dispatchedToo) dispatched.remove(ticket)
    }
}
