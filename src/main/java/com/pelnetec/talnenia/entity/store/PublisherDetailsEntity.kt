/*
 * Serializable publisher details model; every field has a default, so absent JSON keys still
 * decode.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@Serializable
class PublisherDetailsEntity {
    var publisherId: Long = 0
    var type: Int = 1
    var name: String = ""
    /**
     * The JSON key is description, not description0.
     */
    @SerialName("description")
    var description0: String = ""
    var picture: String = ""
    var url: String = ""

    /**
     * Ignores this instance and returns a new one parsed from jsonString.
     */
    fun testModels(jsonString: String): PublisherDetailsEntity {
        return Json.decodeFromString<PublisherDetailsEntity>(jsonString)
    }
}
