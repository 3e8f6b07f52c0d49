package account.store

import app.analytics.StorageQueryBlock
import app.constants.ContentType
import app.constants.UploadStatus
import app.constants.ValidityStatus
import app.shelf.entity.ReaderSettings
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.shelf.entity.ShelfBookItemEntityCompanion
import app.state.CommonUtils
import app.tts2.PlayerActionLambda
import app.userdata.TableListSupplier as ListSupplier
import app.userdata.StringBinder
import app.userdata.TableListSupplier
import app.userdata.TableListSupplier as ValueSupplier
import query.TransactionScope
import kotlin.jvm.functions.Function1

// Shelf write transactions; variant selects which one runs for the given key.
class ShelfTransaction(
    val database: UserDbHelper,
    val key: String,
    val variant: Int,
) : Function1<TransactionScope, Any?> {
    override fun invoke(transaction: TransactionScope): Any? {
        when (variant) {
            // Resets the resource to a fresh purchased state but keeps pageTurnMode and
            // brightness. When no state exists they default to 1 and Valid. Returns the state
            // re-read after saving.
            0 -> {
                val resourceId = key
                val existing = database.getResourceState(resourceId)
                val settings = ReaderSettings()
                settings.resourceId = resourceId
                settings.source = "purchased"
                settings.progress = 0
                settings.flag = false
                settings.path = ""
                settings.pageTurnMode = existing?.pageTurnMode ?: 1
                settings.items = ArrayList()
                settings.brightness = existing?.brightness ?: ValidityStatus.Valid.value
                database.saveShelfResourceState(settings)
                return database.getResourceState(resourceId)
            }

            1 -> {
                val resourceId = key
                database.deleteShelfResource(resourceId)
                val dao = database.dao
                // Looked up after deleting the resource; the shelf item row itself is kept.
                val old = dao.selectShelfItemByResourceId(
                    resourceId,
                    Call12Adapter(
                        12, ShelfBookItemEntity.Companion, ShelfBookItemEntityCompanion::class.java, "mapperShelfItem",
                        "mapperShelfItem(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IJJJJI)Lcom/pelnetec/talnenia/entity/shelf/ShelfBookItemEntity;",
                        0, 0
                    )
                ).executeAsOneOrNull() as ShelfBookItemEntity?
                val previousArchiveId = old?.itemId
                // The item is re-queued for upload only when it has a non-empty itemId that
                // differs from clientArchiveId.
                if (old != null && previousArchiveId?.isEmpty() == false && old.clientArchiveId != old.itemId) {
                    dao.updateShelfItemUploadStatus(UploadStatus.UNDONE.value, old.itemId, resourceId)
                }
                // Items are marked Invalid rather than deleted, so the rows stay available for
                // syncing.
                val invalid = ValidityStatus.Invalid.value
                dao.driver.execute(
                    -868332128,
                    "UPDATE ShelfItem\nSET status = ?\nWHERE resourceId = ?",
                    StorageQueryBlock(invalid, resourceId, 6)
                )
                dao.notifyQueries(-868332128, ListSupplier(dao, 25))
            }

            2 -> {
                // The archive is removed from both ShelfArchive and CloudArchive, each followed by
                // its own notification.
                val archiveId = key
                val dao = database.dao
                dao.driver.execute(1342381182, "DELETE FROM ShelfArchive\nWHERE clientArchiveId = ?", StringBinder(archiveId, 1))
                dao.notifyQueries(1342381182, TableListSupplier(dao, 14))
                dao.driver.execute(-924859933, "DELETE FROM CloudArchive\nWHERE clientArchiveId = ?", StringBinder(archiveId, 2))
                dao.notifyQueries(-924859933, ValueSupplier(dao, 4))
            }

            3 -> {
                val noteId = key
                // Checked before the delete so the note is still present when verifyDownloadedData
                // runs.
                database.verifyDownloadedData(ContentType.Note.value, CommonUtils.wrapInList(noteId))
                database.dao.deleteNote(noteId)
            }

            // Removes both the page data and the XML data stored for this file id.
            4 -> {
                val resourceId = key
                val dao = database.dao
                dao.driver.execute(null, "DELETE FROM PageInfo WHERE fileId = ?", PlayerActionLambda(resourceId, 29))
                dao.notifyQueries(410202454, TableListSupplier(dao, 11))
                dao.driver.execute(null, "DELETE FROM BookXmlData WHERE fileId = ?", PlayerActionLambda(resourceId, 28))
                dao.notifyQueries(631086523, TableListSupplier(dao, 10))
            }

            else -> {
                val id = key
                val dao = database.dao
                val status = UploadStatus.UNDONE.value
                // Items in the archive are moved back to their own id, since clientArchiveId
                // becomes itemId, and are marked for upload. Only after that is the archive itself
                // marked Invalid.
                dao.driver.execute(
                    null,
                    "\n    |UPDATE ShelfItem\n    |SET clientArchiveId = itemId, uploadStatus = ?\n    |WHERE clientArchiveId ${if (id == null) "IS" else "="} ?\n    ".trimMargin(),
                    StorageQueryBlock(status, id, 8)
                )
                dao.notifyQueries(-533827181, TableListSupplier(dao, 17))
                val invalid = ValidityStatus.Invalid.value
                dao.driver.execute(
                    1512689027,
                    "UPDATE ShelfArchive\nSET status = ?\nWHERE clientArchiveId = ?",
                    StorageQueryBlock(invalid, id, 12)
                )
                dao.notifyQueries(1512689027, ListSupplier(dao, 0))
                // The cloud archive gets the same UNDONE status so the removal is synced.
                dao.updateCloudArchiveUploadStatus(status, id)
            }
        }
        // Only variant 0 returns data; every other variant returns Unit.
        return Unit
    }
}
