package com.pelnetec.talnenia.entity.shelf

import app.library.BookProgress
import java.lang.System.currentTimeMillis
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 书籍阅读进度实体类。
 */
@Serializable
class ReadProgressEntity(

    /**
     * 资源 ID
     */
    @SerialName("resourceId")
    var resourceId: String = "",

    /**
     * 资源类型 ID
     */
    @SerialName("resourceTypeId")
    var resourceTypeId: String = "",

    /**
     * 页面路径。
     */
    @SerialName("pagePath")
    var pagePath: String = "",

    /**
     * 页面内第一个字的偏移量。
     */
    @SerialName("firstWordOffset")
    var firstWordOffset: Int = 0,

    /**
     * 进度信息，默认为 -1。
     */
    @SerialName("progress")
    var progress: Int = -1,

    /**
     * 阅读进度摘要。
     */
    @SerialName("summary")
    var summary: String = "",

    /**
     * 上一次更新时间。
     */
    @SerialName("lastUpdateTime")
    var lastUpdateTime: Long = currentTimeMillis(),

    /**
     * 实体版本。
     */
    @SerialName("versionCode")
    var versionCode: Int = 1,
) {
    /**
     * 由阅读进度构造阅读进度实体类。
     *
     * @param bookProgress 阅读进度。
     */
    constructor(bookProgress: BookProgress) : this(
        bookProgress.resourceId,
        bookProgress.resourceTypeId,
        bookProgress.pagePath,
        bookProgress.firstWordOffset,
        bookProgress.progress,
        bookProgress.summary ?: "",
        bookProgress.lastUpdateTime,
        bookProgress.versionCode,
    )
}
