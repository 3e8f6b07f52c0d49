package com.pelnetec.talnenia.entity.shelf

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 上传阅读进度到服务器的实体。
 */
@Serializable
class ReportProgressEntity(

    /**
     * 资源 ID。
     */
    @SerialName("resourceId")
    var resourceId: String = "",

    /**
     * 资源类型 ID。
     */
    @SerialName("resourceTypeId")
    var resourceTypeId: String = "",

    /**
     * 书籍进度资料。
     */
    @SerialName("syncData")
    var syncDataJson: String = "",
)
