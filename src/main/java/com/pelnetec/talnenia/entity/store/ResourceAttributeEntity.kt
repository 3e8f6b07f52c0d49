package com.pelnetec.talnenia.entity.store

import com.microsoft.clarity.ub.p
import com.pelnetec.talnenia.constants.DataStatus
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
     * Null strings from the source become empty strings. lastUpdateTime is not copied and stays 0.
     */
    constructor(attr: p) : this() {
        attributeId = attr.b()
        resourceId = attr.e() ?: ""
        attributeName = attr.c() ?: ""
        attributeValue = attr.d() ?: ""
        attributeDescription = attr.a() ?: ""
        status = attr.f()
    }
}
