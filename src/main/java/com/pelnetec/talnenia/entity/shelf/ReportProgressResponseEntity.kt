package com.pelnetec.talnenia.entity.shelf

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 上传阅读进度到服务器的回应。
 */
@Serializable
class ReportProgressResponseEntity(

    /**
     * 状态码。
     */
    @SerialName("code")
    var code: Int = 0,

    /**
     * 资源 ID。
     */
    @SerialName("resourceId")
    var resourceId: String = "",

    /**
     * 服务器消息。
     */
    @SerialName("message")
    var message: String = "",
)
