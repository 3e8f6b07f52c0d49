/*
 * Applies a status change to one stored record as a callback that receives a transaction scope it
 * does not read. Kinds 0 and 1 set the data status of a note or bookmark and flag the id as
 * UNDONE; any other kind updates the cloud sync status of an existing entry.
 */
package account.store

import app.constants.UploadStatus
import app.library.CloudSync
import query.TransactionScope as c_2

internal class DataStatusTask(
    val repository: UserDbHelper,
    val dataStatus: Int,
    val dataId: String,
    val kind: Int
) : (c_2) -> Unit {

    /**
     * Takes dataId before dataStatus and fixes kind at 2, so tasks built this way always reach the
     * cloud sync branch.
     */
    constructor(repository: UserDbHelper, dataId: String, dataStatus: Int) : this(repository, dataStatus, dataId, 2)

    override fun invoke(transaction: c_2) {
        when (kind) {
            0 -> {
                repository.dao.updateNoteDataStatusByDataId(dataStatus = dataStatus, dataId = dataId)
                repository.saveDataIdStatus(UploadStatus.UNDONE.value, dataId)
            }
            1 -> {
                repository.dao.updateBookMarkDataStatusByDataId(dataStatus = dataStatus, dataId = dataId)
                repository.saveDataIdStatus(UploadStatus.UNDONE.value, dataId)
            }
            // Here dataStatus carries the cloud sync upload status
            else -> {
                // Stops quietly when no note row is found or the stored data is missing.
                val entity = repository.dao.observeNote(dataId).executeAsOneOrNull() as CloudSync? ?: return
                if (!repository.existsData(dataId, entity.dataType)) {
                    return
                }
                // Only an UNDONE status bumps the local revision, and it does so before the status
                // is written.
                if (dataStatus == UploadStatus.UNDONE.value) {
                    repository.incrementLocalRevision(entity)
                }
                repository.dao.updateCloudSyncStatus(dataStatus, dataId)
            }
        }
    }

}
