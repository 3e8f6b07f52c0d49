/*
 * Carries one resource's detail as decoded by kotlinx.serialization, including files, authors,
 * attributes, categories, pricing and trial data. Every stored property has a default, so a field
 * missing from the JSON keeps that default instead of failing decoding.
 */
package com.pelnetec.talnenia.network

import com.pelnetec.talnenia.entity.store.AuthorEntity
import com.pelnetec.talnenia.entity.store.CategoryEntity
import com.pelnetec.talnenia.entity.store.FileEntity
import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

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
     * If authors is missing, it decodes as an empty list, whereas missing files and attributes
     * fall back to null.
     */
    @SerialName("authors")
    var authorList = mutableListOf<AuthorEntity>()

    @SerialName("attributes")
    var attributeList: List<ResourceAttributeResponse>? = null

    var resourceSyncKey: Long? = null

    /** The update event this row belongs to (its syncKey): updated-resource pages are ordered and checkpointed by it. */
    val eventKey: Long get() = updateSyncKey

    var categories: ArrayList<CategoryEntity> = ArrayList()

    var productId: Long = 0

    var price: Float = 0F

    var originalPrice: Float = 0F

    var allowTranslation: Int = 1

    var allowTts: Int = 1

    var availableForWdBible: Int = 0

    var trialPercent: Int = 0

    var trialToc: ArrayList<TrialTocNodeEntity> = ArrayList()

    var trialAvailable: Boolean = false

    var trialUnavailableReason: String = ""
}
