package loaders

import account.store.UserDbHelper
import app.constants.ValidityStatus
import app.library.ShelfOwnershipItem
import app.sync3.ShelfRepository
import app.userdata.CursorRowMapper
import app.userdata.ShelfItemFactory2
import app.userdata.UserDataListQuery
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

/**
 * A page of the valid shelf books held with one ownership type ("trial", "purchased"), newest
 * visit first; run through [ShelfRepository.query]. Kind 4 is the only kind.
 */
class TypedShelfItemLoader(
    private val repository: ShelfRepository,
    private val ownershipType: String,
    private val offset: Long,
    private val limit: Long,
    private val kind: Int,
) : (UserDbHelper?) -> List<ShelfBookItemEntity> {

    override fun invoke(userDb: UserDbHelper?): List<ShelfBookItemEntity> = when (kind) {
        4 -> {
            // No user database gives an empty list.
            userDb?.let { db ->
                UserDataListQuery(db.dao, ValidityStatus.Valid.value, ownershipType, limit, offset, CursorRowMapper(ShelfItemFactory2(), 25))
                    .executeAsList()
                    .map { row ->
                        row as ShelfOwnershipItem
                        ShelfBookItemEntity.mapperGetArchiveBookList(
                            row.resourceId, row.itemId, row.resourceName, row.cover, row.status, row.syncKey,
                            row.createTime, row.lastUpdateTime, row.lastVisitTime, row.clientArchiveId,
                            row.uploadStatus, row.progress,
                        )
                    }
            }.orEmpty()
        }
        else -> throw IllegalArgumentException("Unknown TypedShelfItemLoader kind: $kind")
    }
}
