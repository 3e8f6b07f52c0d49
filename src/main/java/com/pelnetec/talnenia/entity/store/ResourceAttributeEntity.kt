/*
 * Holds a serializable, mutable copy of a ResourceAttribute. The secondary constructor replaces
 * each null string with an empty one, so every text field is non-null.
 */
package com.pelnetec.talnenia.entity.store

import app.library.ResourceAttribute
import app.constants.DataStatus
import kotlinx.serialization.Serializable

@Serializable
class ResourceAttributeEntity() {
    var attributeId: Long = 0L

    var resourceId: String = ""
    var attributeName: String = ""
    var attributeValue: String = ""
    var attributeDescription: String = ""
    var status: Int = DataStatus.NORMAL.value
    var lastUpdateTime: Long = 0L

    /**
     * lastUpdateTime is not copied here and keeps its default of 0.
     */
    constructor(attr: ResourceAttribute) : this() {
        attributeId = attr.attributeId
        resourceId = attr.resourceId ?: ""
        attributeName = attr.attributeName ?: ""
        attributeValue = attr.attributeValue ?: ""
        attributeDescription = attr.attributeDescription ?: ""
        status = attr.status
    }
}
