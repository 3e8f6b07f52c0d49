/*
 * Uploads pending archives and shelf items listed from context.c, each set as one JSON-encoded
 * request through the session's client. Archives are first grouped into upload entries by runs of
 * equal groupId. Their upload result goes to sync.applyArchiveUploadResult inside
 * scope.runGuarded. Shelf items are sent as listed, and their result is discarded. Both paths call
 * ensureCurrent before sending, and the archive path checks again after the response.
 */
package app.sync3

import codec.IoMapper
import app.entity.UploadResourceData
import entity.UploadResourceItem
import io.sentry.internal.debugmeta.c_2
import network.requestArchiveUpload
import network.requestShelfUpload
import request.executeRequest

internal class SyncPendingChanges(
    private val context: c_2,
    private val sync: UserSync,
) {
    suspend fun uploadArchives() {
        val scope = context.b
        val archives = context.c.listUndoneArchives()
        // With nothing pending, returns before the session check and sends no request.
        if (archives.isEmpty()) {
            return
        }
        scope.ensureCurrent()
        val session = sync.session
        // Consecutive archives with the same group id are sent as one upload entry.
        val grouped = ArrayList<UploadResourceData>()
        var currentItems = ArrayList<UploadResourceItem>()
        var currentGroupId = ""
        for (archive in archives) {
            // Only adjacent equal ids merge; groupIds A, A, B, A yield three entries: A with 2
            // items, B with 1 and A with 1.
            if (currentGroupId != archive.groupId) {
                if (currentItems.isNotEmpty()) {
                    grouped.add(UploadResourceData().apply { groupId = currentGroupId; items = currentItems })
                }
                currentGroupId = archive.groupId
                currentItems = ArrayList()
            }
            currentItems.add(UploadResourceItem().apply { id = archive.id; payload = archive.payload })
        }
        // Flushes the last open group, which the loop never adds itself.
        if (currentItems.isNotEmpty()) {
            grouped.add(UploadResourceData().apply { groupId = currentGroupId; items = currentItems })
        }
        val payload = IoMapper.jsonCodec.encodeToString(grouped)
        val client = session.b
        val result = executeRequest(
            client,
            { requestArchiveUpload(session, payload) },
            { client.onRequestFailed() },
        )
        // Re-checked because the session may have changed while the request was in flight.
        scope.ensureCurrent()
        scope.runGuarded { sync.applyArchiveUploadResult(context, result) }
    }

    suspend fun uploadShelfItems() {
        val shelfItems = context.c.listUndoneShelfItems()
        if (shelfItems.isNotEmpty()) {
            context.b.ensureCurrent()
            val session = sync.session
            val payload = IoMapper.jsonCodec.encodeToString(shelfItems)
            val client = session.b
            executeRequest(
                client,
                { requestShelfUpload(session, payload) },
                { client.onRequestFailed() },
            )
        }
    }
}
