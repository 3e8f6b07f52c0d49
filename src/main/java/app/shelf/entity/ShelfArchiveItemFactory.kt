/*
 * Builds a BookProgress from loose values, replacing a null title, sync key or upload status with
 * a default and parsing the chapter list from JSON. It also exposes
 * ShelfArchiveItemEntitySerializer as that type's serializer.
 */
package app.shelf.entity

import app.api.ApiHolder
import app.constants.UploadStatus
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object ShelfArchiveItemFactory {

    fun create(
        clientArchiveId: String,
        archiveId: String?,
        title: String?,
        chaptersJson: String?,
        dataStatus: Int,
        startTime: Long,
        endTime: Long,
        syncKey: Long?,
        uploadStatus: Int?
    ): BookProgress {
        val itemEntity: BookProgress = BookProgress()
        itemEntity.clientArchiveId = clientArchiveId
        itemEntity.remoteArchiveId = archiveId
        // A null title becomes "", which matches the default used by the serializer.
        itemEntity.title = title ?: ""
        // The list arrives as a JSON array of strings
        if (!chaptersJson.isNullOrEmpty()) {
            val json: Json = ApiHolder.json
            // Null or empty input leaves chapters as the constructor set them; the literal null
            // decodes to null, and malformed JSON throws a SerializationException.
            itemEntity.chapters = json.decodeFromString(ListSerializer(String.serializer()).nullable, chaptersJson)
        }
        itemEntity.dataStatus = dataStatus
        itemEntity.startTime = startTime
        itemEntity.endTime = endTime
        itemEntity.syncKey = syncKey ?: 0L
        // A missing upload status becomes UploadStatus.UNDONE's value, while a missing sync key
        // becomes 0L.
        itemEntity.uploadStatus = uploadStatus ?: UploadStatus.UNDONE.value

        return itemEntity
    }

    fun serializer(): KSerializer<BookProgress> {
        return ShelfArchiveItemEntitySerializer
    }
}
