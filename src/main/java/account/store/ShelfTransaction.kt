/*
 * Runs one of six shelf writes inside a transaction, reading key as a resource, archive or note id
 * depending on variant. Variant 0 returns the reread resource state, and every other variant
 * returns Unit. Each raw driver.execute call is followed by notifyQueries on the dao so observers
 * of that table refresh.
 */
package account.store

import app.constants.ContentType
import app.constants.UploadStatus
import app.constants.ValidityStatus
import app.shelf.entity.ShelfResourceStateEntity
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.state.CommonUtils
import app.userdata.TableListSupplier as ListSupplier
import app.userdata.StringBinder
import app.userdata.TableListSupplier
import app.userdata.TableListSupplier as ValueSupplier
import query.TransactionScope

// Shelf write transactions; variant selects which one runs for the given key.
class ShelfTransaction(
    val database: UserDbHelper,
    val key: String,
    val variant: Int,
) : Function1<TransactionScope, Any?> {
    override fun invoke(transaction: TransactionScope): Any? {
        when (variant) {
            0 -> {
                val resourceId = key
                // The old state is read first so allowTts and status carry over. With no old state
                // they default to 1 and Valid.
                val existing = database.getResourceState(resourceId)
                val settings = ShelfResourceStateEntity()
                settings.resourceId = resourceId
                // A purchased resource has no trial, so every trial field is reset.
                settings.ownershipType = "purchased"
                settings.trialPercent = 0
                settings.trialAvailable = false
                settings.trialUnavailableReason = ""
                settings.allowTts = existing?.allowTts ?: 1
                settings.trialToc = ArrayList<Any?>()
                settings.status = existing?.status ?: ValidityStatus.Valid.value
                database.saveShelfResourceState(settings)
                // The state is read back after saving, so the caller gets what the database holds.
                return database.getResourceState(resourceId)
            }

            1 -> {
                val resourceId = key
                database.deleteShelfResource(resourceId)
                val dao = database.dao
                // Variant 1 removes the resource state, then fetches its shelf item to decide
                // whether its upload must be redone.
                val old = dao.selectShelfItemByResourceId(
                    resourceId,
                    ShelfBookItemEntity.Companion::mapperShelfItem
                ).executeAsOneOrNull() as ShelfBookItemEntity?
                val previousArchiveId = old?.itemId
                // The upload is queued again only when the item exists with a non-empty itemId
                // that differs from clientArchiveId. For example, itemId "a" with clientArchiveId
                // "b" is set UNDONE, while both "a" is skipped.
                if (old != null && previousArchiveId?.isEmpty() == false && old.clientArchiveId != old.itemId) {
                    dao.updateShelfItemUploadStatus(UploadStatus.UNDONE.value, old.itemId, resourceId)
                }
                val invalid = ValidityStatus.Invalid.value
                // Shelf items for the resource are kept but marked Invalid.
                dao.driver.execute(
                    -868332128,
                    "UPDATE ShelfItem\nSET status = ?\nWHERE resourceId = ?"
                ) {
                    bindLong(1, invalid.toLong())
                    bindString(2, resourceId)
                }
                dao.notifyQueries(-868332128, ListSupplier(dao, 25))
            }

            2 -> {
                val archiveId = key
                val dao = database.dao
                // Variant 2 removes the archive from both ShelfArchive and CloudArchive, notifying
                // after each delete.
                dao.driver.execute(1342381182, "DELETE FROM ShelfArchive\nWHERE clientArchiveId = ?", StringBinder(archiveId, 1))
                dao.notifyQueries(1342381182, TableListSupplier(dao, 14))
                dao.driver.execute(-924859933, "DELETE FROM CloudArchive\nWHERE clientArchiveId = ?", StringBinder(archiveId, 2))
                dao.notifyQueries(-924859933, ValueSupplier(dao, 4))
            }

            3 -> {
                val noteId = key
                // The note is passed to verifyDownloadedData as a one-item list before its row is
                // deleted.
                database.verifyDownloadedData(ContentType.Note.value, CommonUtils.wrapInList(noteId))
                database.dao.deleteNote(noteId)
            }

            4 -> {
                val resourceId = key
                val dao = database.dao
                // Variant 4 clears the PageInfo and BookXmlData rows for the file.
                dao.driver.execute(null, "DELETE FROM PageInfo WHERE fileId = ?", StringBinder(resourceId, 29))
                dao.notifyQueries(410202454, TableListSupplier(dao, 11))
                dao.driver.execute(null, "DELETE FROM BookXmlData WHERE fileId = ?", StringBinder(resourceId, 28))
                dao.notifyQueries(631086523, TableListSupplier(dao, 10))
            }

            else -> {
                val dao = database.dao
                val status = UploadStatus.UNDONE.value
                // trimMargin strips the | margins. Rows whose clientArchiveId equals key take
                // their itemId as clientArchiveId and are set UNDONE.
                dao.driver.execute(
                    null,
                    "\n    |UPDATE ShelfItem\n    |SET clientArchiveId = itemId, uploadStatus = ?\n    |WHERE clientArchiveId ${if (key == null) "IS" else "="} ?\n    ".trimMargin()
                ) {
                    bindLong(1, status.toLong())
                    bindString(2, key)
                }
                dao.notifyQueries(-533827181, TableListSupplier(dao, 17))
                val invalid = ValidityStatus.Invalid.value
                // The archive row itself is marked Invalid rather than deleted, and its cloud copy
                // is queued for upload again.
                dao.driver.execute(
                    1512689027,
                    "UPDATE ShelfArchive\nSET status = ?\nWHERE clientArchiveId = ?"
                ) {
                    bindLong(1, invalid.toLong())
                    bindString(2, key)
                }
                dao.notifyQueries(1512689027, ListSupplier(dao, 0))
                dao.updateCloudArchiveUploadStatus(status, key)
            }
        }
        return Unit
    }
}
