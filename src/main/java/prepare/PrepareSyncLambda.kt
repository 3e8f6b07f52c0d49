/*
 * Does nothing unless the coroutine context carries a UserScope and that user's database is
 * cached; login is required before any row is read. Work proceeds in a loop of query, upload and
 * mark, with lastId as a keyset cursor shared across passes. The database writes run under
 * SessionGuard.lock after scope.ensureCurrent is checked again, and the lock is always released in
 * finally.
 */
package prepare

import app.api.ApiHolder
import app.constants.UploadStatus
import app.image.SdkConfig
import app.library.BookProgress
import app.sync3.ShelfSyncClient
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import android.support.v4.media.session.r
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.coroutineContext

/**
 * The step before the read-progress pull (ShelfSyncClient.syncReadProgress): uploads the local
 * progress rows not yet reported (uploadStatus UNDONE) through /v2/sync/progress/report, in
 * batches of [BATCH]. Each batch entry has the shape the pull returns (SyncProgressEntity):
 * resourceId and syncData, the URL-encoded JSON of a ReadProgressEntity. A row the server
 * accepts (code 0) is marked SUCCESS only if it was not changed locally meanwhile (same
 * localRevision). A batch the server does not answer ends the step; the rows stay pending.
 */
class PrepareSyncLambda(
    private val client: ShelfSyncClient,
    @Suppress("unused") private val unused: Any?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val scope = coroutineContext[UserScope] ?: return
        val dbHelper = scope.loadCached(client.userDbFactory) ?: return
        client.account.requireLogin()
        val driver = dbHelper.dao.driver
        // lastId moves past every fetched row, accepted or not; without this a rejected row would
        // be fetched again on every pass and the loop would never end.
        var lastId = ""
        while (true) {
            // Checked before each batch, so a long run stops between batches once the check
            // throws.
            scope.ensureCurrent()
            val rows = ArrayList<BookProgress>()
            driver.executeQuery(
                null,
                "SELECT resourceId, resourceTypeId, pagePath, firstWordOffset, progress, summary, uploadStatus, versionCode, syncKey, lastUpdateTime, localRevision\n" +
                    "FROM BookProgress WHERE uploadStatus = ? AND resourceId > ? ORDER BY resourceId LIMIT ?",
                3,
            ) {
                bindLong(1, UploadStatus.UNDONE.value.toLong())
                bindString(2, lastId)
                // With rows ordered by resourceId and at most BATCH (20) per pass, the last row
                // holds the highest id, which becomes the next cursor.
                bindLong(3, BATCH)
            }.use {
                while (it.next()) {
                    // Null columns become "" or 0, and the column order must match both the SELECT
                    // list and the BookProgress constructor.
                    rows.add(
                        BookProgress(
                            it.getString(0) ?: "", it.getString(1) ?: "", it.getString(2) ?: "",
                            (it.getLong(3) ?: 0L).toInt(), (it.getLong(4) ?: 0L).toInt(), it.getString(5),
                            (it.getLong(6) ?: 0L).toInt(), (it.getLong(7) ?: 0L).toInt(), it.getLong(8) ?: 0L,
                            it.getLong(9) ?: 0L, it.getLong(10) ?: 0L,
                        )
                    )
                }
            }
            if (rows.isEmpty()) return
            lastId = rows.last().resourceId
            val batch = JsonArray(rows.map { row ->
                buildJsonObject {
                    put("resourceId", row.resourceId)
                    // syncData is the JSON text URL-encoded; with false, spaces become %20 rather
                    // than +.
                    put("syncData", JsonPrimitive(
                        ApiHolder.json.encodeToString(ReadProgressEntity.serializer(), ReadProgressEntity(row))
                            .encodeURLParameter(false)
                    ))
                }
            })
            val userApi = client.remote as r
            // A null answer returns at once; the whole batch stays UNDONE and is sent again on a
            // later run.
            val results = TalneNiaApi(userApi.b as SdkConfig, userApi.c as HttpClient)
                .uploadProgress(batch.toString()) ?: return
            // Rows that come back with a nonzero code, or that are absent from the results, are
            // not marked and stay UNDONE.
            val accepted = results.filter { it.code == 0 }.map { it.resourceId }.toSet()
            val lock = SessionGuard.lock
            lock.lock()
            try {
                // Checked again under the lock because the upload suspended in between.
                scope.ensureCurrent()
                for (row in rows) {
                    if (row.resourceId !in accepted) continue
                    driver.execute(
                        null,
                        "UPDATE BookProgress SET uploadStatus = ? WHERE resourceId = ? AND localRevision = ?",
                        3,
                    ) {
                        bindLong(1, UploadStatus.SUCCESS.value.toLong())
                        bindString(2, row.resourceId)
                        // If the row was edited during the upload, its localRevision no longer
                        // matches, the UPDATE changes nothing, and the new data is uploaded on a
                        // later run.
                        bindLong(3, row.localRevision)
                    }
                }
            } finally {
                lock.unlock()
            }
            // A short batch means no rows are left; for example, 7 rows ends the run here, while
            // exactly 20 causes one more query that may return empty at the isEmpty check.
            if (rows.size < BATCH) return
        }
    }

    private companion object {
        const val BATCH = 20L
    }
}
