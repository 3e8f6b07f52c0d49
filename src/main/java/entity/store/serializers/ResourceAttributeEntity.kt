/*
 * Holds a resource attribute as a serializable record, either with the defaults below or copied
 * from a ResourceAttribute, where null text fields become empty strings.
 */
package entity.store.serializers

import app.library.ResourceAttribute
import app.constants.DataStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pelnetec.talnenia.entity.store.ResourceAttributeEntity")
class ResourceAttributeEntity() {

    var attributeId: Long = 0
    var resourceId: String = ""
    var attributeName: String = ""
    var attributeValue: String = ""
    var attributeDescription: String = ""
    /**
     * Starts as DataStatus.NORMAL until a ResourceAttribute's status replaces it.
     */
    var status: Int = DataStatus.NORMAL.value
    var lastUpdateTime: Long = 0

    /**
     * Copies every field except lastUpdateTime, which stays 0.
     */
    constructor(attr: ResourceAttribute) : this() {
        this.attributeId = attr.attributeId
        resourceId = attr.resourceId ?: ""
        attributeName = attr.attributeName ?: ""
        attributeValue = attr.attributeValue ?: ""
        attributeDescription = attr.attributeDescription ?: ""
        status = attr.status
    }
}
