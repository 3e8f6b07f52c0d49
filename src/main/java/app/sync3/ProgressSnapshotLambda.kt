package app.sync3

import account.store.UserDbHelper
import app.constants.ContentType
import app.constants.UploadStatus
import com.squareup.sqldelight.TransactionWithReturn

/**
 * The read-progress pull's snapshot, taken in one transaction before the fetch: the last stored
 * sync key of the progress data (0 when none is stored) and the local revision of every progress
 * row not yet uploaded, by resource id. Kind 0 is the only kind.
 */
internal class ProgressSnapshotLambda(
    private val dbHelper: UserDbHelper,
    private val kind: Int,
) : (TransactionWithReturn<Pair<Long, Map<String, Long>>>) -> Pair<Long, Map<String, Long>> {

    override fun invoke(tx: TransactionWithReturn<Pair<Long, Map<String, Long>>>): Pair<Long, Map<String, Long>> {
        if (kind != 0) throw IllegalArgumentException("Unknown ProgressSnapshotLambda kind: $kind")
        val driver = dbHelper.dao.driver
        val syncKey = driver.executeQuery(
            null, "SELECT lastSyncKey FROM NewestCloudSyncKey WHERE dataType = ?", 1,
        ) { bindString(1, ContentType.BookProgress.getValue()) }.use { if (it.next()) it.getLong(0) ?: 0L else 0L }
        val pending = LinkedHashMap<String, Long>()
        driver.executeQuery(
            null, "SELECT resourceId, localRevision FROM BookProgress WHERE uploadStatus=?", 1,
        ) { bindLong(1, UploadStatus.UNDONE.value.toLong()) }.use {
            while (it.next()) {
                pending[it.getString(0) ?: continue] = it.getLong(1) ?: 0L
            }
        }
        return syncKey to pending
    }
}
