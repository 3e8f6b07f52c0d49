package account.store

import app.api.ApiHolder as JsonProvider
import entity.store.serializers.Product
import entity.store.serializers.Progress
import entity.store.serializers.Publisher
import entity.store.serializers.ResourceAttributeEntity
import entity.store.serializers.Shelf
import app.logging.EventLogger
import query.TransactionScope as c_2
import kotlinx.serialization.builtins.nullable

/** Members of ResourceSyncTask that nothing in the app calls; moved out unchanged: kind 0 (nothing builds ResourceSyncTask with kind 0) needs entity.store.serializers.Product, which exists nowhere. */
private class ResourceSyncTaskPending<T>(
    val items: List<T>,
    val repository: UserDbHelper,
    val kind: Int
) {
    fun invoke(transaction: c_2) {
        when (kind) {
            // Backfills resource details, keeping locally stored values where the new ones are missing
            0 -> {
                items.forEach { s ->
                    val bookinfo = s as Product
                    val dao = repository.dao
                    val bookFiles = bookinfo.files
                    val bookChapter = bookinfo.attributes
                    val entity = dao.selectResourceById(bookinfo.resourceId).d()
                    // Ownership comes from the incoming flag when it is present, then from the
                    // stored row, then from whether the resource is free. Example: owned null, no
                    // stored row and isFree true gives 1.
                    val owned = bookinfo.owned?.let { if (it) 1 else 0 }
                        ?: (entity?.owned ?: if (bookinfo.isFree) 1 else 0)
                    val json = JsonProvider.json
                    // Only subtitle, localPath and coverUrl go through mergeValue, and every other
                    // incoming field replaces the stored one as it is. Purchase, read and sync
                    // times are kept from the stored row, or set to 0 when there is no row.
                    dao.replaceResource(
                        bookinfo.resourceId,
                        entity?.createTime ?: 0L,
                        bookinfo.title,
                        UserDbHelper.mergeValue(bookinfo.subtitle, entity?.subtitle),
                        json.c(px.d_2(ResourceAttributeEntity.serializer(), 0).nullable, bookChapter),
                        json.c(px.d_2(Publisher.serializer(), 0), bookinfo.publishers),
                        bookinfo.isbn,
                        UserDbHelper.mergeValue(bookinfo.localPath, entity?.localPath),
                        bookinfo.authorNames,
                        bookinfo.summary,
                        bookinfo.languageCode,
                        UserDbHelper.mergeValue(bookinfo.coverUrl, entity?.coverUrl),
                        bookinfo.resourceType,
                        entity?.purchaseTime ?: 0L,
                        entity?.lastReadTime ?: 0L,
                        entity?.lastSyncTime ?: 0L,
                        bookinfo.pageCount,
                        bookinfo.wordCount,
                        bookinfo.fileSize,
                        bookinfo.price,
                        bookinfo.originalPrice,
                        bookinfo.status,
                        bookinfo.version,
                        json.c(px.d_2(Progress.serializer(), 0), bookinfo.progresses),
                        json.c(px.d_2(Shelf.serializer(), 0), bookinfo.shelves),
                        if (bookinfo.isFree) 1 else 0,
                        owned,
                        bookinfo.categoryName
                    )
                    EventLogger.log(2, "回填资源详情 resourceId=${bookinfo.resourceId}", "UserDbHelper")
                    // Old attribute rows are deleted before the new set is inserted, so none are
                    // left over. A null or empty list leaves the stored attributes untouched.
                    if (!bookChapter.isNullOrEmpty()) {
                        dao.deleteResourceAttributes(bookinfo.resourceId)
                        bookChapter.forEach { chapter ->
                            dao.replaceResourceAttribute(
                                chapter.attributeId,
                                chapter.resourceId,
                                chapter.attributeName,
                                chapter.attributeValue,
                                chapter.attributeDescription,
                                chapter.status
                            )
                        }
                    }
                    // When the payload has no files, the stored file rows stay as they are.
                    if (!bookFiles.isNullOrEmpty()) {
                        EventLogger.log(2, "回填资源files:${bookFiles.size}", "UserDbHelper")
                        repository.replaceResourceFiles(bookinfo.resourceId, bookFiles)
                    }
                }
            }
        }
    }
}
