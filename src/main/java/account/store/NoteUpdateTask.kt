/*
 * Writes a note entity to the store inside a transaction callback and records that it still needs
 * uploading. Kind 0 inserts a new row and adds a sync entry for it. Any other kind overwrites the
 * existing row and saves the remote id mapping with the UNDONE status. Both paths skip all writes
 * when the entity has no dataId.
 */
package account.store

import com.pelnetec.talnenia.entity.NoteEntity
import app.entity.SyncData
import time.AppTimeZones
import app.constants.ContentType
import app.constants.UploadStatus
import query.TransactionScope as c_2

internal class NoteUpdateTask(
    val noteEntity: NoteEntity,
    val repository: UserDbHelper,
    val kind: Int
) : (c_2) -> Unit {

    override fun invoke(transaction: c_2) {
        // The timestamp is read once in epoch milliseconds, so every time column written by this
        // call gets the same value.
        val currenttime = AppTimeZones.timeZone.let {
            System.currentTimeMillis()
        }
        when (kind) {
            // Inserts the note and queues it for upload
            0 -> {
                val dataId = noteEntity.dataId
                if (dataId != null) {
                    // A new note gets the same value in both its creation time and last update
                    // time columns.
                    repository.dao.insertNote(
                        dataId,
                        noteEntity.resourceId,
                        noteEntity.highlightColorType.value,
                        noteEntity.summary,
                        noteEntity.filePosition,
                        noteEntity.pagePath,
                        noteEntity.wordStartOffset,
                        noteEntity.wordEndOffset,
                        noteEntity.markStyle,
                        noteEntity.noteTitle,
                        noteEntity.noteText,
                        noteEntity.tocTitle,
                        noteEntity.dataStatus,
                        currenttime,
                        currenttime
                    )

                    repository.saveSyncData(
                        SyncData(dataId, ContentType.Note.value),
                        UploadStatus.UNDONE.value
                    )
                }
            }

            // Updates the existing note and marks it as not uploaded
            else -> {
                // The caller's entity is changed in place, so after the call its lastUpdateTime
                // matches the value that was written.
                noteEntity.lastUpdateTime = currenttime
                val dataId = noteEntity.dataId
                if (dataId != null) {
                    // dataId is passed last, after the field values, and selects the row to
                    // update; the creation time is not written here.
                    repository.dao.updateNote(
                        noteEntity.resourceId,
                        noteEntity.highlightColorType.value,
                        noteEntity.summary,
                        noteEntity.filePosition,
                        noteEntity.pagePath,
                        noteEntity.wordStartOffset,
                        noteEntity.wordEndOffset,
                        noteEntity.markStyle,
                        noteEntity.noteTitle,
                        noteEntity.noteText,
                        noteEntity.tocTitle,
                        noteEntity.dataStatus,
                        currenttime,
                        dataId
                    )

                    // The remote id mapping is saved with the UNDONE status, so the edited note
                    // counts as not uploaded.
                    repository.saveRemoteIdMapping(UploadStatus.UNDONE.value, noteEntity.remoteId, dataId)
                }
            }
        }
    }
}
