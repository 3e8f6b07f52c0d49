package calls

import account.store.UserDbHelper
import app.constants.UploadStatus
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/**
 * Moves the given shelf books into the folder (archive) [clientArchiveId] and queues each for
 * upload. Run through ShelfRepository.runInTransaction; does nothing when there is no user database.
 */
class MoveBooksCall(
    val books: List<ShelfBookItemEntity>,
    val clientArchiveId: String,
) : (UserDbHelper?) -> Unit {

    override fun invoke(database: UserDbHelper?) {
        val dao = database?.dao ?: return
        for (book in books) {
            dao.updateShelfItemUploadStatus(UploadStatus.UNDONE.value, clientArchiveId, book.resourceId)
        }
    }
}
