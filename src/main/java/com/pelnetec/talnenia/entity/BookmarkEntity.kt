/*
 * Holds one bookmark as a serializable object. It is either built empty with defaults or copied
 * from a stored Bookmark or UnReportBookmark record. Both copying constructors set the same fields
 * in the same way and turn null titles and summaries into empty strings. Neither constructor sets
 * pathName, so it keeps its empty default.
 */
package com.pelnetec.talnenia.entity

import app.library.Bookmark
import app.library.UnReportBookmark
import app.constants.DataStatus
import kotlinx.serialization.Serializable

@Serializable
class BookmarkEntity() {
    /**
     * Nullable, and copied from the record unchanged, so a copied entity may hold null here.
     */
    var dataId: String? = ""
    var resourceId: String = ""
    var tocTitle: String = ""
    var summary: String = ""
    var filePosition: Int = 0
    var pagePath: String = ""
    var pathName: String = ""
    var firstWordOffset: Int = 0
    var createTime: Long = 0
    var lastUpdateTime: Long = 0
    var dataStatus: DataStatus = DataStatus.NORMAL
    var versionCode: Int = 1

    constructor(dbData: UnReportBookmark) : this() {
        dataId = dbData.dataId
        resourceId = dbData.resourceId
        tocTitle = dbData.tocTitle ?: ""
        summary = dbData.summary ?: ""
        filePosition = dbData.filePosition
        pagePath = dbData.pagePath
        firstWordOffset = dbData.firstWordOffset
        // The record's raw status is mapped through DataStatus.contentOf rather than stored as is.
        dataStatus = DataStatus.contentOf(dbData.dataStatus)
        createTime = dbData.createTime
        lastUpdateTime = dbData.lastUpdateTime
        versionCode = dbData.versionCode
    }

    constructor(dbData: Bookmark) : this() {
        dataId = dbData.dataId
        resourceId = dbData.resourceId
        tocTitle = dbData.tocTitle ?: ""
        summary = dbData.summary ?: ""
        filePosition = dbData.filePosition
        pagePath = dbData.pagePath
        firstWordOffset = dbData.firstWordOffset
        dataStatus = DataStatus.contentOf(dbData.dataStatus)
        createTime = dbData.createTime
        lastUpdateTime = dbData.lastUpdateTime
        versionCode = dbData.versionCode
    }
}
