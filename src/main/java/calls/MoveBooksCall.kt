package calls

import account.store.UserDbHelper
import app.constants.UploadStatus
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/**
 * Moves the given shelf books into the folder (archive) [clientArchiveId] (out of their folder when it is empty)
 * and queues each for upload. Run through ShelfRepository.runInTransaction; does nothing when there is no user database.
 */
class MoveBooksCall(
    val books: List<ShelfBookItemEntity>,
    val clientArchiveId: String,
) : (UserDbHelper?) -> Unit {

    override fun invoke(database: UserDbHelper?) {
        val dao = database?.dao ?: return
        for (book in books) {
            // An empty folder id takes the book out of its folder: it keeps its own itemId as archive id, as every book
            // outside a folder does.
            dao.updateShelfItemUploadStatus(UploadStatus.UNDONE.value, clientArchiveId.ifEmpty { book.itemId }, book.resourceId)
        }
    }
}
