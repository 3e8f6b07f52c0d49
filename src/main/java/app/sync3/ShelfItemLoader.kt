/*
 * Loads one page of shelf data from the user database and returns it as a list, with an empty list
 * when there is no helper. Both kinds cast target to ShelfRepository and use it for image URLs or
 * resource resolution, and an unknown kind throws IllegalArgumentException. Kind 0 pages in the
 * query, while kind 1 reads every valid row and pages in memory.
 */
package app.sync3

import app.constants.DataStatus
import app.constants.ValidityStatus
import app.entity.BookEntity
import com.pelnetec.talnenia.entity.BookNoteCountEntity as ShelfBookEntity
import app.shelf.entity.BookRecord
import app.shelf.entity.HomeShelfItemCombineFactory as HomeShelfItemCombine
import account.store.UserDbHelper

// kind 0: a page of shelf books, 1: a page of shelf items.
internal class ShelfItemLoader(
    private val target: Any,
    private val offset: Long,
    private val limit: Long,
    private val kind: Int,
) : (UserDbHelper?) -> List<*> {
    /**
     * This constructor passes the repository as target and fixes kind at 0.
     */
    constructor(offset: Long, limit: Long, repository: ShelfRepository) : this(repository, offset, limit, 0)

    override fun invoke(userDb: UserDbHelper?): List<*> =
        when (kind) {
            0 -> {
                // A target that is not a ShelfRepository fails here with a ClassCastException.
                val repository = target as ShelfRepository
                val merged =
                    userDb?.let {
                        val status = DataStatus.NORMAL.value
                        // Paging happens inside the query through limit and offset.
                        it.dao.listBooks(status, limit, offset).executeAsList()
                    }
                val result = ArrayList<ShelfBookEntity>()
                merged?.forEach { e ->
                    val item = ShelfBookEntity()
                    item.cover = ""
                    item.name = ""
                    item.authors = ""
                    item.resourceId = e.resourceId
                    // Null columns become empty strings before the cover is resolved through
                    // repository.sdk.
                    item.cover = e.cover.orEmpty()
                    item.name = e.name.orEmpty()
                    item.count = e.count
                    item.authors = e.authors.orEmpty()
                    item.cover = repository.sdk.resolveImageUrl(item.cover)
                    result.add(item)
                }
                result
            }

            1 -> {
                val repository = target as ShelfRepository
                val items: List<BookRecord> =
                    if (userDb != null) {
                        // This call comes before the shelf query, so the listing is read after
                        // flushPending has run.
                        userDb.flushPending()
                        val status = ValidityStatus.Valid.value
                        // All valid rows are read, sorted by lastVisitTime with the newest first
                        // and missing times treated as 0 so they sort last, then sliced. For
                        // example, offset 20 and limit 10 over 35 rows keep sorted rows 21 to 30.
                        // A negative offset or limit is treated as 0, so a negative limit gives an
                        // empty page.
                        val list =
                            userDb.dao.shelfListAllTabSortedV2(status).executeAsList()
                                .sortedByDescending { it.lastVisitTime ?: 0L }
                                .drop(offset.coerceAtLeast(0L).toInt())
                                .take(limit.coerceAtLeast(0L).toInt())
                                .map {
                                    // Each row's columns are passed to create in the same order as
                                    // they are read.
                                    HomeShelfItemCombine.create(
                                        it.itemId,
                                        it.resourceId,
                                        it.resourceName,
                                        it.cover,
                                        it.status,
                                        it.syncKey,
                                        it.createTime,
                                        it.lastUpdateTime,
                                        it.lastVisitTime,
                                        it.clientArchiveId,
                                        it.archiveId,
                                        it.archiveName,
                                        it.archiveCover,
                                        it.archiveStatus,
                                        it.uploadStatus,
                                        it.progress,
                                    )
                                }
                        // Details are filled only for the rows left after slicing.
                        userDb.fillShelfDetails(list)
                        list
                    } else {
                        // Without a database an empty list is still passed on to resolveResources.
                        ArrayList()
                    }
                // resolveResources runs in both branches before the list is returned.
                repository.resolveResources(items)
                items
            }

            else -> throw IllegalArgumentException("ShelfItemLoader: unknown kind $kind")
        }
}
