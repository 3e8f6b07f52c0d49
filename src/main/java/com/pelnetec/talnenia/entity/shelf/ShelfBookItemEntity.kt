/*
 * Holds one shelf entry as a mutable, serializable record whose fields start at empty strings,
 * zero times, progress -1, a valid data status and an undone upload status. Two companion
 * factories build entries from nullable column values, turning null strings into empty ones and
 * keeping status, sync key and time values as passed. Both factories copy the resource id into the
 * download info right after setting it. Equality and hashing look only at the item id and the
 * resource id.
 */
package com.pelnetec.talnenia.entity.shelf

import app.constants.UploadStatus
import com.pelnetec.talnenia.constants.ValidStatus
import com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo
import kotlinx.serialization.Serializable

@Serializable
class ShelfBookItemEntity {
    var resourceId: String = ""
    var itemId: String = ""
    var resourceTypeId: String = ""
    var resourceName: String = ""
    var cover: String = ""
    var dataStatus: Int = ValidStatus.Valid.value
    var syncKey: Long = 0L
    var clientArchiveId: String = ""
    /**
     * A value of -1 means no progress is recorded: mapperGetArchiveBookList turns a null progress
     * into -1, and mapperShelfItem never sets progress.
     */
    var progress: Int = -1
    var lastVisitTime: Long = 0L
    var createTime: Long = 0L
    var lastUpdateTime: Long = 0L
    var uploadStatus: Int = UploadStatus.UNDONE.value
    /**
     * Built from resourceId's value at construction; both mappers set its resourceId with theirs.
     */
    var resourceDownloadInfo: ResourceDownloadInfo = ResourceDownloadInfo(resourceId)
    var authorList: List<String>? = null

    companion object {
        /**
         * Sets every field except resourceTypeId and authorList, which keep their defaults.
         */
        fun mapperGetArchiveBookList(
            resourceId: String?,
            itemId: String?,
            resourceName: String?,
            cover: String?,
            status: Int,
            syncKey: Long,
            createTime: Long,
            lastUpdateTime: Long,
            lastVisitTime: Long,
            clientArchiveId: String?,
            uploadStatus: Int,
            progress: Int?
        ): ShelfBookItemEntity =
            ShelfBookItemEntity().apply {
                this.itemId = itemId ?: ""
                this.resourceId = resourceId ?: ""
                // Without this line, the download info keeps the empty resource id it was built
                // with at construction.
                resourceDownloadInfo.resourceId = this.resourceId
                this.resourceName = resourceName ?: ""
                this.cover = cover ?: ""
                dataStatus = status
                this.syncKey = syncKey
                this.createTime = createTime
                this.lastUpdateTime = lastUpdateTime
                this.lastVisitTime = lastVisitTime
                this.clientArchiveId = clientArchiveId ?: ""
                this.uploadStatus = uploadStatus
                this.progress = progress ?: -1
            }

        /**
         * Unlike the archive mapper, resourceId is non-null and is used as given, resourceTypeId
         * is filled, and progress stays at -1.
         */
        fun mapperShelfItem(
            resourceId: String,
            itemId: String?,
            resourceName: String?,
            resourceTypeId: String?,
            clientArchiveId: String?,
            cover: String?,
            status: Int,
            syncKey: Long,
            lastVisitTime: Long,
            createTime: Long,
            lastUpdateTime: Long,
            uploadStatus: Int
        ): ShelfBookItemEntity =
            ShelfBookItemEntity().apply {
                this.resourceId = resourceId
                resourceDownloadInfo.resourceId = resourceId
                this.itemId = itemId ?: ""
                this.resourceName = resourceName ?: ""
                this.resourceTypeId = resourceTypeId ?: ""
                this.cover = cover ?: ""
                dataStatus = status
                this.createTime = createTime
                this.lastUpdateTime = lastUpdateTime
                this.lastVisitTime = lastVisitTime
                this.clientArchiveId = clientArchiveId ?: ""
                this.uploadStatus = uploadStatus
                this.syncKey = syncKey
            }
    }

    /**
     * Two entries are equal when both itemId and resourceId match, even if their names, statuses,
     * times or progress differ, so sets and distinct() keep only one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ShelfBookItemEntity) {
            if (other.itemId == itemId && other.resourceId == resourceId) {
                return true
            }
        }
        return false
    }

    /**
     * Combines the same two fields that equals compares, so equal entries share a hash; itemId is
     * weighted by 31, so swapping the two values usually changes the result.
     */
    override fun hashCode(): Int = 31 * itemId.hashCode() + resourceId.hashCode()
}
