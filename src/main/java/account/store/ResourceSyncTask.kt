package account.store

import app.api.ApiHolder as JsonProvider
import entity.store.serializers.Product
import entity.store.serializers.Progress
import entity.store.serializers.Publisher
import entity.store.serializers.ResourceAttributeEntity
import entity.store.serializers.Shelf
import app.logging.EventLogger
import app.network2.ResourceDetail
import app.network2.ResourceTagItem
import app.network2.ResourceWrapper
import query.TransactionScope as c_2
import kotlinx.serialization.builtins.nullable

/**
 * Each kind expects its own element type: 0 takes Product, 1 takes ResourceWrapper, and any other
 * value takes ResourceDetail. A list of the wrong type fails on the cast.
 */
internal class ResourceSyncTask<T>(
    val items: List<T>,
    val repository: UserDbHelper,
    val kind: Int
) : (c_2) -> Unit {
    override fun invoke(transaction: c_2) {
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

            1 -> {
                items.forEach { s ->
                    val bookinfo = s as ResourceWrapper
                    val dao = repository.dao
                    val detail = bookinfo.detail
                    val bookFiles = detail.files
                    val bookChapter = detail.attributes
                    val json = JsonProvider.json
                    // This kind reads nothing stored. Every field, including subtitle, paths and
                    // cover, is overwritten, purchase time is reset to 0, and the resource is
                    // always marked owned.
                    dao.replaceResource(
                        bookinfo.resourceId,
                        bookinfo.createTime,
                        detail.title,
                        detail.subtitle,
                        json.c(px.d_2(ResourceTagItem.serializer(), 0).nullable, bookChapter),
                        json.c(px.d_2(Publisher.serializer(), 0), detail.publishers),
                        detail.isbn,
                        detail.localPath,
                        detail.authorNames,
                        detail.summary,
                        detail.languageCode,
                        detail.coverUrl,
                        detail.resourceType,
                        0L,
                        bookinfo.lastReadTime,
                        bookinfo.lastSyncTime,
                        detail.pageCount,
                        detail.wordCount,
                        detail.fileSize,
                        detail.price,
                        detail.originalPrice,
                        detail.status,
                        detail.version,
                        json.c(px.d_2(Progress.serializer(), 0), detail.progresses),
                        json.c(px.d_2(Shelf.serializer(), 0), detail.shelves),
                        if (detail.isFree) 1 else 0,
                        1,
                        detail.categoryName
                    )
                    // Attributes go through saveResourceAttributes here, not through the
                    // delete-and-insert used in kind 0.
                    if (!bookChapter.isNullOrEmpty()) {
                        repository.saveResourceAttributes(bookinfo.resourceId, bookChapter)
                    }
                    if (!bookFiles.isNullOrEmpty()) {
                        repository.replaceResourceFiles(bookinfo.resourceId, bookFiles)
                    }
                }
            }

            // Completes or updates resources, keeping locally stored values where the new ones are missing
            else -> {
                items.forEach { s ->
                    val bookinfo = s as ResourceDetail
                    val dao = repository.dao
                    val bookFiles = bookinfo.files
                    val bookChapter = bookinfo.attributes
                    // The stored row supplies only the create, read and sync times and the merged
                    // fields. Purchase time comes from the incoming detail, and owned is always 1.
                    val entity = dao.selectResourceById(bookinfo.resourceId).d()
                    val json = JsonProvider.json
                    dao.replaceResource(
                        bookinfo.resourceId,
                        entity?.createTime ?: 0L,
                        bookinfo.title,
                        UserDbHelper.mergeValue(bookinfo.subtitle, entity?.subtitle),
                        json.c(px.d_2(ResourceTagItem.serializer(), 0).nullable, bookChapter),
                        json.c(px.d_2(Publisher.serializer(), 0), bookinfo.publishers),
                        bookinfo.isbn,
                        UserDbHelper.mergeValue(bookinfo.localPath, entity?.localPath),
                        bookinfo.authorNames,
                        bookinfo.summary,
                        bookinfo.languageCode,
                        UserDbHelper.mergeValue(bookinfo.coverUrl, entity?.coverUrl),
                        bookinfo.resourceType,
                        bookinfo.purchaseTime,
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
                        1,
                        bookinfo.categoryName
                    )
                    EventLogger.log(2, "补齐/更新资源 resourceId=${bookinfo.resourceId}", "UserDbHelper")
                    if (!bookChapter.isNullOrEmpty()) {
                        repository.saveResourceAttributes(bookinfo.resourceId, bookChapter)
                    }
                    // When the payload has no files, the stored file rows stay as they are.
                    if (!bookFiles.isNullOrEmpty()) {
                        EventLogger.log(2, "补齐资源所有files:${bookFiles.size}", "UserDbHelper")
                        repository.replaceResourceFiles(bookinfo.resourceId, bookFiles)
                    }
                }
            }
        }
    }
}
