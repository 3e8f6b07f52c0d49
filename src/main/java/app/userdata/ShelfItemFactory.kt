/*
 * Maps one row to a ShelfCategoriesItem by passing all 16 values positionally to its constructor.
 */
package app.userdata

import app.library.ShelfCategoriesItem

/**
 * itemId, resourceName, cover, categoryId, categoryName, categorySort and progress may be null,
 * while categoriesJson and clientArchiveId must be non-null.
 */
fun ShelfItemFactory(
    itemId: String?,
    resourceId: String,
    resourceName: String?,
    cover: String?,
    status: Int,
    addedAt: Long,
    sortOrder: Long,
    updatedAt: Long,
    syncState: Long,
    clientArchiveId: String,
    categoryId: String?,
    categoryName: String?,
    categorySort: Long?,
    categoryDeleted: Int,
    progress: Int?,
    categoriesJson:String
): ShelfCategoriesItem = ShelfCategoriesItem(
    itemId, resourceId, resourceName, cover,
    status, addedAt, sortOrder, updatedAt, syncState, clientArchiveId,
    categoryId, categoryName, categorySort, categoryDeleted, progress,categoriesJson
)
