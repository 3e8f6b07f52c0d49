package account.store

import app.api.ApiHolder as JsonProvider
import entity.store.serializers.Progress
import entity.store.serializers.Publisher
import entity.store.serializers.Shelf
import app.logging.EventLogger
import app.network2.ResourceDetail
import app.network2.ResourceTagItem
import app.network2.ResourceWrapper
import query.TransactionScope as c_2
import kotlinx.serialization.builtins.ListSerializer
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
                        json.encodeToString(ListSerializer(ResourceTagItem.serializer()).nullable, bookChapter),
                        json.encodeToString(ListSerializer(Publisher.serializer()), detail.publishers),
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
                        json.encodeToString(ListSerializer(Progress.serializer()), detail.progresses),
                        json.encodeToString(ListSerializer(Shelf.serializer()), detail.shelves),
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
                        json.encodeToString(ListSerializer(ResourceTagItem.serializer()).nullable, bookChapter),
                        json.encodeToString(ListSerializer(Publisher.serializer()), bookinfo.publishers),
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
                        json.encodeToString(ListSerializer(Progress.serializer()), bookinfo.progresses),
                        json.encodeToString(ListSerializer(Shelf.serializer()), bookinfo.shelves),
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
