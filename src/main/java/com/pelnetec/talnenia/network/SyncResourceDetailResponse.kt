package com.pelnetec.talnenia.network

import com.pelnetec.talnenia.entity.store.AuthorEntity
import com.pelnetec.talnenia.entity.store.FileEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from the JSON keep the defaults below.
 */
@Serializable
class SyncResourceDetailResponse {
    var resourceId = ""

    var resourceTypeId = ""

    var name: String? = ""

    var abbrName = ""

    var description = ""

    var copyright = ""

    var cover: String? = ""

    var dataFileName = ""

    var language = ""

    var status: Int = 0

    /**
     * 更新同步Key
     */
    @SerialName("syncKey")
    var updateSyncKey: Long = 0

    var files: List<FileEntity>? = null

    /**
     * Read from JSON key "authors"; an absent key leaves an empty list, while files and attributes
     * stay null.
     */
    @SerialName("authors")
    var authorList = mutableListOf<AuthorEntity>()

    @SerialName("attributes")
    var attributeList: List<ResourceAttributeResponse>? = null
}
