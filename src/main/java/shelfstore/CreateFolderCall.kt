package shelfstore

import account.store.UserDbHelper
import app.constants.UploadStatus
import app.constants.ValidityStatus
import app.sync3.ShelfRepository
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import java.util.UUID

/**
 * Creates a shelf folder (archive) named [name]: a ShelfArchive row and its CloudArchive row,
 * queued for upload (no server id yet). Returns the new folder, or null when there is no user
 * database. Run through ShelfRepository.runInTransaction.
 */
class CreateFolderCall(
    val store: ShelfRepository,
    val name: String,
) : (UserDbHelper?) -> ShelfArchiveItemEntity? {

    override fun invoke(database: UserDbHelper?): ShelfArchiveItemEntity? {
        val dao = database?.dao ?: return null
        val clientArchiveId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        val valid = ValidityStatus.Valid.value
        val undone = UploadStatus.UNDONE.value
        dao.driver.execute(
            null,
            "INSERT INTO ShelfArchive(clientArchiveId, archiveName, status, createTime, lastUpdateTime)\nVALUES(?, ?, ?, ?, ?)",
        ) {
            bindString(1, clientArchiveId)
            bindString(2, name)
            bindLong(3, valid.toLong())
            bindLong(4, now)
            bindLong(5, now)
        }
        dao.notifyQueries(-188296015) { dao.queryListeners23 }
        dao.driver.execute(
            null,
            "INSERT INTO CloudArchive(clientArchiveId, status, syncKey, uploadStatus)\nVALUES(?, ?, 0, ?)",
        ) {
            bindString(1, clientArchiveId)
            bindLong(2, valid.toLong())
            bindLong(3, undone.toLong())
        }
        dao.notifyQueries(-2049611268) { dao.queryListeners09 }
        return ShelfArchiveItemEntity.mapperArchive(clientArchiveId, null, name, null, valid, now, now, 0L, undone)
    }
}
