package com.pelnetec.talnenia.entity

import com.microsoft.clarity.ub.c
import com.microsoft.clarity.ub.m
import com.pelnetec.talnenia.constants.DataStatus
import kotlinx.serialization.Serializable

@Serializable
class BookmarkEntity() {
    /**
     * The only nullable field; both constructors copy the id with no fallback.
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

    /**
     * Both constructors copy the same fields from two row types; pathName is not among them and
     * keeps its empty default.
     */
    constructor(dbData: m) : this() {
        dataId = dbData.c()
        resourceId = dbData.j()
        // Null titles and summaries become empty strings, so these two fields are never null after
        // either constructor.
        tocTitle = dbData.m() ?: ""
        summary = dbData.k() ?: ""
        filePosition = dbData.e()
        pagePath = dbData.h()
        firstWordOffset = dbData.f()
        dataStatus = DataStatus.contentOf(dbData.d())
        createTime = dbData.b()
        lastUpdateTime = dbData.g()
        versionCode = dbData.n()
    }

    constructor(dbData: c) : this() {
        dataId = dbData.b()
        resourceId = dbData.h()
        tocTitle = dbData.j() ?: ""
        summary = dbData.i() ?: ""
        filePosition = dbData.d()
        pagePath = dbData.g()
        firstWordOffset = dbData.e()
        dataStatus = DataStatus.contentOf(dbData.c())
        createTime = dbData.a()
        lastUpdateTime = dbData.f()
        versionCode = dbData.k()
    }
}
