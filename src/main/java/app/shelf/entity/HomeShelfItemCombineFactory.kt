/*
 * Builds a BookRecord from flat nullable column values and chooses its shape by archiveId. A null
 * or empty archiveId yields a RESOURCE record whose metadata is a ShelfBookItemEntity. Any other
 * archiveId yields an ARCHIVE record whose settings is a BookProgress. Missing strings become
 * empty, and missing numbers become zero or a status default. serializer hands out
 * HomeShelfItemCombineEntitySerializer for the same record type.
 */
package app.shelf.entity

import app.api.ApiHolder
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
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
    progress: Int?): BookRecord {
        val result = BookRecord()
        // Example: archiveId "" takes this branch. "a1" skips it and becomes the archive's
        // clientArchiveId.
        if ((archiveId == null) || (archiveId.length == 0)) {
            result.type = ResourceType.RESOURCE
            result.metadata = ShelfBookItemEntity().apply {
                this.itemId = itemId ?: ""
                this.resourceId = resourceId ?: ""
                this.resourceName = resourceName ?: ""
                this.cover = cover ?: ""
                dataStatus = rawDataStatus ?: ValidityStatus.Valid.value
                this.syncKey = syncKey ?: 0L
                // startTime and endTime serve both branches: here they become the create and
                // last-update times, and below they become the archive's start and end.
                createTime = startTime ?: 0L
                lastUpdateTime = endTime ?: 0L
                this.lastVisitTime = lastVisitTime ?: 0L
                this.uploadStatus = uploadStatus ?: UploadStatus.UNDONE.value
                this.progress = progress ?: 0
            }
            return result
        }
        result.type = ResourceType.ARCHIVE
        val archiveEntity = BookProgress()
        archiveEntity.clientArchiveId = archiveId
        // Both callers pass the remote archive id here, the folder name as title and the archive
        // status as position.
        archiveEntity.remoteArchiveId = archiveName
        archiveEntity.title = title ?: ""
        // ApiHolder.json parses chapterString as a nullable JSON array of strings. A null or empty
        // string leaves chapters untouched, and malformed text makes decodeFromString throw.
        if (!(chapterString == null) && (chapterString.length != 0)) {
            archiveEntity.chapters = ApiHolder.json.decodeFromString(
                ListSerializer(String.serializer()).nullable,
                chapterString
            )
        }
        archiveEntity.startTime = startTime ?: 0L
        archiveEntity.endTime = endTime ?: 0L
        archiveEntity.dataStatus = position ?: ValidityStatus.Valid.value
        result.settings = archiveEntity
        return result
    }

    public fun serializer(): KSerializer<BookRecord> {
        return HomeShelfItemCombineEntitySerializer
    }
}
