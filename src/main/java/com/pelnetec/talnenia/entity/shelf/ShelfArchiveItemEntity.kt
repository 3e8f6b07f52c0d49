/*
 * Extends CloudArchiveEntity with a shelf archive's name, cover list and timestamps, and builds
 * instances from flat field values. mapperArchive copies each argument into either the inherited
 * fields or this class's own fields. Along the way it replaces a null name, sync key or upload
 * status with a default and parses the cover string as JSON.
 */
package com.pelnetec.talnenia.entity.shelf

import app.constants.UploadStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@kotlinx.serialization.Serializable
class ShelfArchiveItemEntity : CloudArchiveEntity() {
    @SerialName("archiveCoverList")
    var archiveCoverList: List<String>? = null

    @SerialName("archiveName")
    var archiveName: String = ""

    @SerialName("createTime")
    var createTime: Long = 0L

    @SerialName("lastUpdateTime")
    var lastUpdateTime: Long = 0L

    companion object {
        /**
         * 将书架归档的各字段映射为ShelfArchiveItemEntity，封面为JSON字符串数组
         */
        fun mapperArchive(
            clientArchiveId: String, archiveId: String?, archiveName: String?, archiveCover: String?,
            status: Int, createTime: Long, lastUpdateTime: Long, syncKey: Long?, uploadStatus: Int?
        ): ShelfArchiveItemEntity {
            val archive = ShelfArchiveItemEntity()
            archive.clientArchiveId = clientArchiveId
            archive.remoteArchiveId = archiveId
            archive.archiveName = archiveName ?: ""
            // A null or empty cover leaves archiveCoverList null. Otherwise the string must be a
            // JSON string array: ["a.png","b.png"] gives two covers, and malformed text makes
            // decoding throw.
            if (!archiveCover.isNullOrEmpty()) {
                archive.archiveCoverList = Json.decodeFromString<List<String>>(archiveCover)
            }
            // The status argument is stored in the inherited dataStatus field.
            archive.dataStatus = status
            archive.createTime = createTime
            archive.lastUpdateTime = lastUpdateTime
            archive.syncKey = syncKey ?: 0
            archive.uploadStatus = uploadStatus ?: UploadStatus.UNDONE.value
            return archive
        }
    }
}
