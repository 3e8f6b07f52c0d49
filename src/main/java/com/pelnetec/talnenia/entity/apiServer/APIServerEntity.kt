/*
 * Mutable serializable server entry; the companion mapper fills a fresh instance field by field
 * from raw values.
 */
package com.pelnetec.talnenia.entity.apiServer

import kotlinx.serialization.Serializable

@Serializable
class APIServerEntity {
    var typeName: String = ""
    /**
     * Defaults to empty but stays nullable: mapper copies a null URL through unchanged.
     */
    var serverUrl: String? = ""
    var serverType: Int = 0
    var weight: Int = 0
    var localStatus: Int = 1

    companion object {
        fun mapper(
            typeNme: String?,
            serverUrl: String?,
            serverType: Int,
            weight: Int,
            localStatus: Int
        ): APIServerEntity {
            val apiServerEntity = APIServerEntity()
            // A null type name becomes an empty string, keeping typeName non-null.
            apiServerEntity.typeName = typeNme ?: ""
            apiServerEntity.serverUrl = serverUrl
            apiServerEntity.serverType = serverType
            apiServerEntity.weight = weight
            apiServerEntity.localStatus = localStatus
            return apiServerEntity
        }
    }
}
