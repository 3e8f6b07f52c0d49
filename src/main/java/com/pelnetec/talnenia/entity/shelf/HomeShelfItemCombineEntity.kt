/*
 * Turns one flat shelf row of nullable values into an item that holds either a book or an archive.
 * mapperEntity takes the archive branch only when clientArchiveId is neither null nor empty. It
 * fills just that nested entity and sets dataType to match, so the other nested field stays null.
 */
package com.pelnetec.talnenia.entity.shelf

import app.constants.UploadStatus
import com.pelnetec.talnenia.constants.ValidStatus
import kotlinx.serialization.Serializable

@Serializable
class HomeShelfItemCombineEntity {
    var dataType: ShelfDataType = ShelfDataType.RESOURCE
    var bookItemEntity: ShelfBookItemEntity? = null
    var archiveEntity: ShelfArchiveItemEntity? = null

    companion object {
        /**
         * Null inputs fall back to defaults: empty strings, zero numbers, ValidStatus.Valid and
         * UploadStatus.UNDONE. For example, clientArchiveId "" with resourceId null gives a
         * RESOURCE item whose resourceId is empty.
         */
        fun mapperEntity(
            itemId: String?,
            resourceId: String?,
            resourceName: String?,
            cover: String?,
            dataStatus: Int?,
            syncKey: Long?,
            createTime: Long?,
            lastUpdateTime: Long?,
            lastVisitTime: Long?,
            clientArchiveId: String?,
            archiveId: String?,
            archiveName: String?,
            archiveStatus: Int?,
            uploadStatus: Int?,
            progress: Int?
        ): HomeShelfItemCombineEntity {
            val entity = HomeShelfItemCombineEntity()
            if (clientArchiveId.isNullOrEmpty()) {
                // 如果没存档，填充书籍条目
                entity.dataType = ShelfDataType.RESOURCE
                entity.bookItemEntity = ShelfBookItemEntity().apply {
                    this.itemId = itemId ?: ""
                    this.resourceId = resourceId ?: ""
                    this.resourceName = resourceName ?: ""
                    this.cover = cover ?: ""
                    this.dataStatus = dataStatus ?: ValidStatus.Valid.value
                    this.syncKey = syncKey ?: 0L
                    this.createTime = createTime ?: 0L
                    this.lastUpdateTime = lastUpdateTime ?: 0L
                    this.lastVisitTime = lastVisitTime ?: 0L
                    this.uploadStatus = uploadStatus ?: UploadStatus.UNDONE.value
                    this.progress = progress ?: 0
                }
            } else {
                // 否则填充 ShelfArchiveItemEntity
                entity.dataType = ShelfDataType.ARCHIVE
                entity.archiveEntity = ShelfArchiveItemEntity().apply {
                    this.clientArchiveId = clientArchiveId
                    // archiveId is passed through unchanged, so remoteArchiveId may be null.
                    this.remoteArchiveId = archiveId
                    this.archiveName = archiveName ?: ""
                    this.createTime = createTime ?: 0L
                    this.lastUpdateTime = lastUpdateTime ?: 0L
                    // Archive items take their status from archiveStatus, with 0 when it is null.
                    // syncKey, uploadStatus, progress, lastVisitTime and the resource fields are
                    // not copied.
                    this.dataStatus = archiveStatus ?: 0
                }
            }
            return entity
        }
    }
}
