/*
 * Serializable editor details record; testModels parses a JSON string with the json instance from
 * ApiHolder.
 */
package com.pelnetec.talnenia.entity.store

import app.api.ApiHolder as JsonUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
class EditorDetailsEntity {


    // 編輯者ID
    var editorId: Long = 0

    var type: Int = 1

    //編輯者名稱
    var name: String = ""

    /**
     * Stored under the JSON key description.
     */
    @SerialName("description")
    var description0: String = ""

    var picture: String = ""

    var url: String = ""

    var lastUpdateTime: Long = 0

    /**
     * Returns a new decoded object and leaves this instance's fields unchanged; malformed input
     * makes the decoder throw.
     */
    fun testModels(jsonString: String): EditorDetailsEntity {
        val json = JsonUtils.json
        return json.decodeFromString<EditorDetailsEntity>(jsonString)
    }
}
