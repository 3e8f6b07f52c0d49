/*
 * Holds one bookshelf entry as a serializable record whose mutable fields all start at empty
 * strings, zeros or fixed values, so a freshly built instance has no nulls. The companion mapper
 * builds an entry from nullable arguments, replacing each null string with an empty one. Fields it
 * takes no argument for, such as trial, ownership, translation settings and progress, keep their
 * defaults.
 */
package com.pelnetec.talnenia.entity.shelf

import app.constants.UploadStatus
import kotlinx.serialization.Serializable

/**
 * 书架实体信息
 */
@Serializable
class ShelfBookEntity {
    var itemId: String = ""
    var resourceId: String = ""//资源ID
    var resourceName: String = ""//资源名称
    var resourceTypeId: String = "" //资源类型
    var ownershipType: String = ""
    var trialPercent: Int = 0
    var trialAvailable: Boolean = false
    var trialUnavailableReason: String = ""
    var allowTranslation: Int = 1
    var allowTts: Int = 1
    var clientArchiveId: String = ""//本地归档ID
    var cover: String = ""//封面
    var progress: Float = 0f
    var status: Int = 1
    var syncKey: Long = 0L
    var lastVisitTime: Long = 0L
    var createTime: Long = 0L
    var lastUpdateTime: Long = 0L//更新时间
    /**
     * Kept as the enum's Int value rather than the enum itself, so it serializes as a plain
     * number.
     */
    var uploadStatus: Int = UploadStatus.UNDONE.value // 上传状态

    companion object {
        fun mapperShelfBookEntity(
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
        ): ShelfBookEntity {
            val shelfBook = ShelfBookEntity()
            shelfBook.resourceId = resourceId
            // For example, a null itemId becomes "", while "42" is copied unchanged.
            shelfBook.itemId = itemId ?: ""
            shelfBook.resourceName = resourceName ?: ""
            shelfBook.resourceTypeId = resourceTypeId ?: ""
            shelfBook.clientArchiveId = clientArchiveId ?: ""
            shelfBook.cover = cover ?: ""
            shelfBook.status = status
            shelfBook.syncKey = syncKey
            shelfBook.lastVisitTime = lastVisitTime
            shelfBook.createTime = createTime
            shelfBook.lastVisitTime = lastVisitTime
            shelfBook.lastUpdateTime = lastUpdateTime
            shelfBook.uploadStatus = uploadStatus
            return shelfBook
        }
    }
}
