/*
 * Stores a batch of purchased or synced resources, with their attribute lists and files, inside a
 * transaction callback. Items are cast according to kind: kind 1 expects purchase responses that
 * wrap a resource detail, and any other kind expects bare resource details. Each item becomes one
 * insertUserResource call, with its list fields encoded as JSON strings through the shared Json
 * instance. Its attributes and files are then written through the repository. A list of the wrong
 * element type fails with a ClassCastException at the first item.
 */
package account.store

import app.api.ApiHolder as JsonProvider
import com.pelnetec.talnenia.entity.store.CategoryEntity as Progress
import com.pelnetec.talnenia.entity.store.AuthorEntity as Publisher
import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity as Shelf
import app.library.ResourceAttribute
import app.logging.EventLogger
import com.pelnetec.talnenia.network.SyncResourceDetailResponse as ResourceDetail
import com.pelnetec.talnenia.network.ResourceAttributeResponse as ResourceTagItem
import com.pelnetec.talnenia.network.SyncPurchasedResponse as ResourceWrapper
import query.TransactionScope as c_2
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable

/**
 * T is not checked at compile time, so kind must match the real element type of items.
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
                    val detail = bookinfo.resourceDetail
                    val bookFiles = detail.files
                    val bookChapter = detail.attributeList
                    val json = JsonProvider.json
                    // orderId, purchasedSyncKey and orderDate come from the wrapper, and the slot
                    // that the other branch fills with updateSyncKey is written as 0L. The
                    // attribute list uses a nullable list serializer, so a missing list is stored
                    // as JSON null. trialAvailable is stored as 1 or 0, and the argument after it
                    // is always 1.
                    dao.insertUserResource(
                        bookinfo.resourceId,
                        bookinfo.orderId,
                        detail.resourceTypeId,
                        detail.abbrName,
                        json.encodeToString(ListSerializer(ResourceTagItem.serializer()).nullable, bookChapter),
                        json.encodeToString(ListSerializer(Publisher.serializer()), detail.authorList),
                        detail.copyright,
                        detail.cover,
                        detail.dataFileName,
                        detail.description,
                        detail.language,
                        detail.name,
                        detail.status,
                        0L,
                        bookinfo.purchasedSyncKey,
                        bookinfo.orderDate,
                        detail.allowTranslation,
                        detail.allowTts,
                        detail.productId,
                        detail.price.toDouble(),
                        detail.originalPrice.toDouble(),
                        detail.availableForWdBible,
                        detail.trialPercent,
                        json.encodeToString(ListSerializer(Progress.serializer()), detail.categories),
                        json.encodeToString(ListSerializer(Shelf.serializer()), detail.trialToc),
                        if (detail.trialAvailable) 1 else 0,
                        1,
                        detail.trialUnavailableReason
                    )
                    // Attributes are written separately only when the list has entries, so an
                    // empty or null list leaves stored attributes untouched by this task.
                    if (!bookChapter.isNullOrEmpty()) {
                        repository.saveResourceAttributes(bookinfo.resourceId, bookChapter.map { ResourceAttribute(it.attributeId, it.resourceId, it.attributeName, it.attributeValue, it.attributeDescription, it.status) })
                    }
                    // Files are replaced only when the response has some, so a response without
                    // files keeps whatever files were stored before.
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
                    val bookChapter = bookinfo.attributeList
                    // Reads what is already stored for this resource, which supplies the purchase
                    // fields that a bare detail lacks.
                    val entity = repository.getResourceExtra(bookinfo.resourceId)
                    val json = JsonProvider.json
                    // Without a stored entry, orderId, purchasedSyncKey and orderDate fall back to
                    // 0L. abbrName, cover and name go through UserDbHelper.mergeValue with the
                    // stored value as the second argument. Unlike kind 1, updateSyncKey from the
                    // detail fills the update sync key slot.
                    dao.insertUserResource(
                        bookinfo.resourceId,
                        entity?.orderId ?: 0L,
                        bookinfo.resourceTypeId,
                        UserDbHelper.mergeValue(bookinfo.abbrName, entity?.abbrName),
                        json.encodeToString(ListSerializer(ResourceTagItem.serializer()).nullable, bookChapter),
                        json.encodeToString(ListSerializer(Publisher.serializer()), bookinfo.authorList),
                        bookinfo.copyright,
                        UserDbHelper.mergeValue(bookinfo.cover, entity?.cover),
                        bookinfo.dataFileName,
                        bookinfo.description,
                        bookinfo.language,
                        UserDbHelper.mergeValue(bookinfo.name, entity?.name),
                        bookinfo.status,
                        bookinfo.updateSyncKey,
                        entity?.purchasedSyncKey ?: 0L,
                        entity?.orderDate ?: 0L,
                        bookinfo.allowTranslation,
                        bookinfo.allowTts,
                        bookinfo.productId,
                        bookinfo.price.toDouble(),
                        bookinfo.originalPrice.toDouble(),
                        bookinfo.availableForWdBible,
                        bookinfo.trialPercent,
                        json.encodeToString(ListSerializer(Progress.serializer()), bookinfo.categories),
                        json.encodeToString(ListSerializer(Shelf.serializer()), bookinfo.trialToc),
                        if (bookinfo.trialAvailable) 1 else 0,
                        1,
                        bookinfo.trialUnavailableReason
                    )
                    // Logs the resource id at level 2 under the UserDbHelper tag for each item
                    // written in this branch.
                    EventLogger.log(2, "补齐/更新资源 resourceId=${bookinfo.resourceId}", "UserDbHelper")
                    if (!bookChapter.isNullOrEmpty()) {
                        repository.saveResourceAttributes(bookinfo.resourceId, bookChapter.map { ResourceAttribute(it.attributeId, it.resourceId, it.attributeName, it.attributeValue, it.attributeDescription, it.status) })
                    }
                    if (!bookFiles.isNullOrEmpty()) {
                        // Logs the file count before the files are replaced.
                        EventLogger.log(2, "补齐资源所有files:${bookFiles.size}", "UserDbHelper")
                        repository.replaceResourceFiles(bookinfo.resourceId, bookFiles)
                    }
                }
            }
        }
    }
}
