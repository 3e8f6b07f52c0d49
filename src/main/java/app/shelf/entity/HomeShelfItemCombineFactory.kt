package app.shelf.entity

import app.api.ApiHolder
import app.constants.UploadStatus
import app.constants.ValidityStatus
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object HomeShelfItemCombineFactory {
    public fun create(itemId: String?,
    resourceId: String?,
    resourceName: String?,
    cover: String?,
    rawDataStatus: Int?,
    syncKey: Long?,
    startTime: Long?,
    endTime: Long?,
    lastVisitTime: Long?,
    archiveId: String?,
    archiveName: String?,
    title: String?,
    chapterString: String?,
    position: Int?,
    uploadStatus: Int?,
    progress: Int?): HomeShelfItemCombineEntity {
        val result = HomeShelfItemCombineEntity()
        // A null or empty archiveId produces a RESOURCE entry holding only bookItemEntity. Any
        // other value produces an ARCHIVE entry holding only archiveEntity.
        if ((archiveId == null) || (archiveId.length == 0)) {
            result.dataType = ResourceType.RESOURCE
            result.bookItemEntity = ShelfBookItemEntity().apply {
                this.itemId = itemId ?: ""
                this.resourceId = resourceId ?: ""
                this.resourceName = resourceName ?: ""
                this.cover = cover ?: ""
                dataStatus = rawDataStatus ?: ValidityStatus.Valid.value
                this.syncKey = syncKey ?: 0L
                // startTime maps to createTime and endTime maps to lastUpdateTime. The archive
                // branch uses the same mapping.
                createTime = startTime ?: 0L
                lastUpdateTime = endTime ?: 0L
                this.lastVisitTime = lastVisitTime ?: 0L
                this.uploadStatus = uploadStatus ?: UploadStatus.UNDONE.value
                // A missing progress becomes 0 here, while the entity default and the companion
                // builder use -1.
                this.progress = progress ?: 0
            }
            return result
        }
        result.dataType = ResourceType.ARCHIVE
        val archiveEntity = BookProgress()
        archiveEntity.archiveId = archiveId
        archiveEntity.archiveName = archiveName
        archiveEntity.title = title ?: ""
        // chapters is parsed as a JSON string list only when text is present. The JSON literal
        // null yields null chapters, and malformed text throws from decodeFromString.
        if (!(chapterString == null) && (chapterString.length != 0)) {
            archiveEntity.chapters = ApiHolder.json.decodeFromString(
                ListSerializer(String.serializer()).nullable,
                chapterString
            )
        }
        archiveEntity.createTime = startTime ?: 0L
        archiveEntity.lastUpdateTime = endTime ?: 0L
        archiveEntity.position = position ?: 0
        result.archiveEntity = archiveEntity
        return result
    }

    public fun serializer(): KSerializer<HomeShelfItemCombineEntity> {
        return HomeShelfItemCombineEntitySerializer
    }
}
