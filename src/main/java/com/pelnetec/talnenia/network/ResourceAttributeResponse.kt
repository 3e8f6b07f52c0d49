/*
 * Serializable record of one resource attribute; every field has a default, so kotlinx decoding
 * accepts payloads missing any key.
 */
package com.pelnetec.talnenia.network

import app.constants.DataStatus
import kotlinx.serialization.Serializable

@Serializable
class ResourceAttributeResponse {
    var attributeId: Long = 0
    var resourceId: String = ""
    var attributeName: String = ""
    var attributeValue: String = ""
    var attributeDescription: String = ""
    var status: Int = DataStatus.NORMAL.value
    var lastUpdateTime: Long = 0
}
