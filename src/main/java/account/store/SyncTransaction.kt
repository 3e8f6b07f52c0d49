/*
 * Runs one of three store updates as a function object, choosing the work by kind and casting its
 * untyped constructor fields on use. Kinds 0 and 1 apply a bookmark or note from sync: they clear
 * old sync entries, write or delete the row, then store the sync entry again. Kind 2 renames an
 * archive. The argument of invoke is never read.
 */
package account.store

import com.pelnetec.talnenia.entity.BookmarkEntity as BookEntity
import com.pelnetec.talnenia.entity.NoteEntity
import app.entity.SyncData
import app.constants.ContentType
import app.constants.DataStatus
import app.constants.UploadStatus
import app.logging.EventLogger

internal class SyncTransaction(
    val subject: Any?,
    val target: Any?,
    val owner: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Lets callers pass the repository first; it is stored as owner, which every branch casts to
     * UserDbHelper.
     */
    constructor(repository: UserDbHelper, subject: Any?, target: Any?, kind: Int) :
            this(subject, target, repository, kind)

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Applies a bookmark received from sync
            0 -> {
                val bookmark = subject as BookEntity
                val syncData = target as SyncData
                val repository = owner as UserDbHelper
                // listOfNotNull drops a null id, so the list holds zero to two ids, possibly the
                // same one twice.
                val originalIds = listOfNotNull(bookmark.dataId, syncData.dataId)
                // When remoteId and conflictRemoteId are both non-empty, the conflict id is
                // cleared as well. Example: dataId a on both objects, remoteId r and
                // conflictRemoteId c give pendingIds [c, a, a].
                val pendingIds = (if (syncData.remoteId.length > 0 && syncData.conflictRemoteId.length > 0) {
                    listOf(syncData.conflictRemoteId)
                } else {
                    emptyList()
                }) + originalIds
                val type = ContentType.Bookmark
                repository.deleteSyncData(type.value, pendingIds)
                // Without a local dataId, only the sync entries are removed.
                if (!bookmark.dataId.isNullOrEmpty()) {
                    // On a conflict, both objects move to conflictRemoteId, so in the example the
                    // row is written or deleted under c instead of a.
                    if (!syncData.remoteId.isNullOrEmpty() && !syncData.conflictRemoteId.isNullOrEmpty()) {
                        val conflictRemoteId = syncData.conflictRemoteId
                        bookmark.dataId = conflictRemoteId
                        syncData.dataId = conflictRemoteId
                    }
                    if (DataStatus.DELETED.value == syncData.dataStatus) {
                        repository.dao.deleteBookmark(bookmark.dataId!!)
                    } else {
                        repository.dao.insertBookmark(
                            bookmark.dataId!!,
                            bookmark.resourceId,
                            bookmark.tocTitle,
                            bookmark.summary,
                            bookmark.filePosition,
                            bookmark.pagePath,
                            bookmark.firstWordOffset,
                            bookmark.dataStatus.value,
                            bookmark.createTime,
                            bookmark.lastUpdateTime
                        )
                    }
                    // Stores the sync entry again after the row change, carrying the rewritten id
                    // when there was a conflict.
                    repository.replaceSyncData(syncData, type.value)
                }
                Unit
            }

            // Applies a note received from sync
            1 -> {
                val repository = owner as UserDbHelper
                val annotation = subject as NoteEntity
                val syncData = target as SyncData
                val originalIds = listOfNotNull(annotation.dataId, syncData.dataId)
                val type = ContentType.Note
                // Notes have no conflict handling: only the local and sync dataIds are cleared,
                // and the row keeps its own id.
                repository.deleteSyncData(type.value, originalIds)
                if (!annotation.dataId.isNullOrEmpty()) {
                    if (DataStatus.DELETED.value == syncData.dataStatus) {
                        val localId = annotation.dataId!!
                        repository.dao.deleteNote(localId)
                        EventLogger.log(2, "Delete Note DataID = $localId", "UserDbHelper")
                    } else {
                        // Keeps the note's own creation and update times instead of stamping the
                        // current time.
                        repository.dao.insertNote(
                            annotation.dataId!!,
                            annotation.resourceId,
                            annotation.highlightColorType.value,
                            annotation.summary,
                            annotation.filePosition,
                            annotation.pagePath,
                            annotation.wordStartOffset,
                            annotation.wordEndOffset,
                            annotation.markStyle,
                            annotation.noteTitle,
                            annotation.noteText,
                            annotation.tocTitle,
                            annotation.dataStatus,
                            annotation.createTime,
                            annotation.lastUpdateTime
                        )
                    }
                    repository.replaceSyncData(syncData, type.value)
                }
                Unit
            }

            // Renames a shelf archive and marks it as not uploaded
            2 -> {
                val repository = owner as UserDbHelper
                val newName = subject as String
                val clientArchiveId = target as String
                // The name is changed first, then the archive's cloud upload status is set to
                // UNDONE.
                repository.dao.updateArchiveName(newName, clientArchiveId)
                repository.dao.updateCloudArchiveUploadStatus(UploadStatus.UNDONE.value, clientArchiveId)
                Unit
            }

            else -> throw IllegalArgumentException("SyncTransaction: unknown kind $kind")
        }
    }
}
