/*
 * Runs inside a database transaction, with the job chosen by kind. Kind 0 returns a pair of the
 * last BookProgress sync key and all read-progress snapshots keyed by resource id. Any other kind
 * checks valid shelf archives. Where an item was visited after the archive's last update, it
 * raises the archive's lastUpdateTime, refreshes dependent queries and marks the archive UNDONE,
 * then returns Unit.
 */
package app.sync3

import adapters.VisitTimeMapper
import common.SnapshotReader
import database.UserDataStore
import entities.LatestVisit
import entities.ReadProgressSnapshot
import entities.ShelfArchiveRow
import model.DataType
import model.RecordStatus
import model.SyncState
import query.QueryFactory
import support.ArchiveBinder
import query.TransactionScope
import tuples.ResultPair
import userdata.ArchiveMapper
import userdata.ArchivesByStatusQuery
import userdata.LastKeyQuery
import userdata.LatestVisitQuery
import userdata.QueryRefresh
import userdata.RowMapper
import userdata.SyncKeyReader

class SyncTransaction(private val context: UserDataStore, private val kind: Int) : Function1<TransactionScope, Any> {
    override fun invoke(transaction: TransactionScope): Any {
        if (this.kind != 0) {
            val queries = context.queries
            val validValue = RecordStatus.Valid.value
            val archiveMapper = ArchiveMapper(2)
            // Only archives whose status is Valid are checked.
            val list = ArchivesByStatusQuery(queries, validValue, RowMapper(21, archiveMapper)).fetchList()
            if (!list.isEmpty()) {
                for (archiveQueryRow in list as ArrayList<ShelfArchiveRow>) {
                    val archiveId = archiveQueryRow.clientArchiveId
                    val status = RecordStatus.Valid
                    val statusValue = status.value
                    val innerMapper = VisitTimeMapper(27)
                    val latestVisit = (LatestVisitQuery(queries, archiveId, statusValue, VisitTimeMapper(24, innerMapper)).fetchOne() as LatestVisit).maxLastVisitTime
                    // A null latest visit counts as 0, so an archive with lastUpdateTime 500 and a
                    // latest visit of 800 is updated, while one with no visit time never passes a
                    // non-negative lastUpdateTime.
                    if ((latestVisit ?: 0L) > archiveQueryRow.lastUpdateTime) {
                        val updateStatus = status.value
                        val driver = queries.driver
                        // a null archive id has to be compared with IS
                        val secondOperator = if (archiveId == null) "IS" else "="
                        val firstOperator = if (archiveId == null) "IS" else "="
                        // The new lastUpdateTime is recomputed in SQL as the maximum lastVisitTime
                        // of the archive's valid items rather than taken from the value read
                        // above.
                        driver.execute(
                            null,
                            ("\n    |UPDATE ShelfArchive\n    |SET lastUpdateTime = (\n    |    SELECT MAX(lastVisitTime) FROM ShelfItem\n    |    WHERE clientArchiveId "
                                + firstOperator + " ? AND status = ?\n    |)\n    |WHERE clientArchiveId " + secondOperator
                                + " ? AND status = ?\n    ").trimMargin(),
                            ArchiveBinder(archiveId, updateStatus, 11)
                        )
                        // Signals dependent queries that archive data changed.
                        queries.notifyQueries(1387932187, QueryRefresh(queries, 3))
                        // Marking the archive UNDONE flags the changed timestamp for a later sync.
                        queries.setArchiveSyncState(SyncState.UNDONE.value, archiveId)
                    }
                }
            }
            return Unit
        }
        val queries = context.queries
        val dataType = DataType.BookProgress.value
        val lastKey = LastKeyQuery(queries, dataType, SyncKeyReader(7)).fetchOneOrNull() as Long?
        val j1 = lastKey ?: 0L
        val progressQueries = context.queries
        val reader = SnapshotReader(7)
        // Reads every BookProgress row as a snapshot of resource id, local revision, upload status
        // and sync key.
        val list2 = QueryFactory.create(
            -1145649529, progressQueries.bookProgressKeys, progressQueries.driver, "UserData.sq", "getReadProgressRequestSnapshots",
            "SELECT resourceId, localRevision, uploadStatus, syncKey FROM BookProgress",
            RowMapper(9, reader)
        ).fetchList()
        // associateBy keeps insertion order, and on a duplicate resourceId the later row wins.
        val linkedHashMap = (list2 as List<ReadProgressSnapshot>).associateBy { it.resourceId }
        return ResultPair(j1, linkedHashMap)
    }
}
