package com.pelnetec.talnenia.entity.shelf

import com.microsoft.clarity.id.b
import com.microsoft.clarity.pd.c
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
            // Once parsed, the cached value is kept even if syncDataJson changes later; empty
            // syncDataJson always yields null.
            if (field == null && syncDataJson.isNotEmpty()) {
                // URL-encoded data is decoded before parsing
                val syncDataWithDecode =
                    if(syncDataJson.contains("%")){
                        syncDataJson.decodeURLPart()
                    }else{
                        syncDataJson
                    }
                try {
                    field = (b.a_5.a()).decodeFromString(
                        ReadProgressEntity.serializer(),
                        syncDataWithDecode
                    )
                } catch (e: Exception) {
                    // A failed parse leaves the field null, so every later read parses again.
                    c.e("Failed to parse read progress ${e.message}", null, "SyncProgressEntity")
                }
            }
            return field
        }
}
