/*
 * Offers two builders that turn nullable column values into a ShelfBookItemEntity, with missing
 * strings defaulting to empty, and serializer, which returns ShelfBookItemEntitySerializer. create
 * takes progress but not resourceTypeId, so resourceTypeId stays empty. createResource takes
 * resourceTypeId and requires a non-null resourceId.
 */
package app.shelf.entity

import kotlinx.serialization.KSerializer

object ShelfBookItemEntityCompanion {
    public fun create(resourceId: String?, itemId: String?, resourceName: String?, cover: String?,
    rawDataStatus: Int, syncKey: Long, createTime: Long, lastUpdateTime: Long, lastVisitTime: Long,
    clientArchiveId: String?, uploadStatus: Int, progress: Int?): ShelfBookItemEntity {
        var model: ShelfBookItemEntity = ShelfBookItemEntity()
        model.itemId = itemId ?: ""
        model.resourceId = resourceId ?: ""
        // This step is needed because the entity built resourceDownloadInfo while resourceId was
        // still empty, and assigning resourceId does not update it.
        model.resourceDownloadInfo.resourceId = model.resourceId
        model.resourceName = resourceName ?: ""
        model.cover = cover ?: ""
        // Statuses and times are stored exactly as passed, with no Valid or UNDONE fallback,
        // unlike HomeShelfItemCombineFactory.
        model.dataStatus = rawDataStatus
        model.syncKey = syncKey
        model.createTime = createTime
        model.lastUpdateTime = lastUpdateTime
        model.lastVisitTime = lastVisitTime
        model.clientArchiveId = clientArchiveId ?: ""
        model.uploadStatus = uploadStatus
        // A null progress maps to -1, the entity's own default, which the serializer then leaves
        // out.
        model.progress = progress ?: -1
        return model
    }

    /**
     * progress is not a parameter, so it keeps the default of -1. Both builders give
     * resourceDownloadInfo the resourceId they set.
     */
    public fun createResource(resourceId: String, itemId: String?, resourceName: String?,
    resourceTypeId: String?, clientArchiveId: String?, cover: String?, rawDataStatus: Int,
    syncKey: Long, lastVisitTime: Long, createTime: Long, lastUpdateTime: Long,
    uploadStatus: Int): ShelfBookItemEntity {
        val result = ShelfBookItemEntity()
        result.resourceId = resourceId
        result.resourceDownloadInfo.resourceId = resourceId
        result.itemId = itemId ?: ""
        result.resourceName = resourceName ?: ""
        result.resourceTypeId = resourceTypeId ?: ""
        result.cover = cover ?: ""
        result.dataStatus = rawDataStatus
        result.syncKey = syncKey
        result.lastVisitTime = lastVisitTime
        result.createTime = createTime
        result.lastUpdateTime = lastUpdateTime
        result.clientArchiveId = clientArchiveId ?: ""
        result.uploadStatus = uploadStatus
        return result
    }

    public fun serializer(): KSerializer<ShelfBookItemEntity> {
        return ShelfBookItemEntitySerializer
    }
}
