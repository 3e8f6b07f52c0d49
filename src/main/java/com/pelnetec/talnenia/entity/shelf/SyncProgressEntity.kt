/*
 * Holds a serializable sync record whose syncData text becomes a ReadProgressEntity on the first
 * read of readProgressEntity, decoded with the shared ApiHolder.json instance.
 */
package com.pelnetec.talnenia.entity.shelf

import app.api.ApiHolder
import io.github.aakira.napier.Napier
import io.ktor.http.decodeURLPart
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SyncProgressEntity {
    var syncKey: Long = 0
    @SerialName("syncData")
    var syncDataJson = ""
    var resourceId = ""

    // Parsed lazily from syncDataJson and cached
    var readProgressEntity: ReadProgressEntity? = null
        private set
        get() {
            // While the field stays null, each read retries parsing, so a failed parse is
            // attempted again on the next access instead of being cached.
            if (field == null && syncDataJson.isNotEmpty()) {
                // URL-encoded data is decoded before parsing
                val syncDataWithDecode =
                    if(syncDataJson.contains("%")){
                        syncDataJson.decodeURLPart()
                    }else{
                        syncDataJson
                    }
                try {
                    field = (ApiHolder.json).decodeFromString(
                        ReadProgressEntity.serializer(),
                        syncDataWithDecode
                    )
                } catch (e: Exception) {
                    // The error is only logged, and the getter returns null.
                    Napier.e("Failed to parse read progress ${e.message}", null, "SyncProgressEntity")
                }
            }
            return field
        }
}
