package app.sync3

import account.store.UserDbHelper
import app.constants.ContentType
import app.constants.UploadStatus
import app.library.PendingProgressRevisions
import app.userdata.CursorMapper
import app.userdata.RowMappingFunction
import app.userdata.ShelfQuery
import app.userdata.UserDataQuery2
import com.squareup.sqldelight.TransactionWithReturn

/**
 * The read-progress pull's snapshot, taken in one transaction before the fetch: the last stored
 * sync key of the progress data (0 when none is stored) and the local revision of every progress
 * row not yet uploaded, by resource id. Kind 0 is the only kind. Both reads are the database's
 * own generated queries (getLastSyncKeyWithDataType, getPendingProgressRevisions).
 */
internal class ProgressSnapshotLambda(
    private val dbHelper: UserDbHelper,
    private val kind: Int,
) : (TransactionWithReturn<Pair<Long, Map<String, Long>>>) -> Pair<Long, Map<String, Long>> {

    override fun invoke(tx: TransactionWithReturn<Pair<Long, Map<String, Long>>>): Pair<Long, Map<String, Long>> {
        if (kind != 0) throw IllegalArgumentException("Unknown ProgressSnapshotLambda kind: $kind")
        val dao = dbHelper.dao
        val syncKey = UserDataQuery2(dao, ContentType.BookProgress.getValue(), RowMappingFunction(7))
            .executeAsOneOrNull() as Long? ?: 0L
        val pending = LinkedHashMap<String, Long>()
        val rows = ShelfQuery(dao, UploadStatus.UNDONE.value, CursorMapper(2, ::PendingProgressRevisions), 0.toByte())
        for (row in rows.executeAsList()) {
            row as PendingProgressRevisions
            pending[row.resourceId] = row.localRevision
        }
        return syncKey to pending
    }
}
