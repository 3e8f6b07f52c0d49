package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
class BookCatalogEntity {
    var id: Long = 0L
    var name: String = ""
    var level: Int = 0
    var desc: String = ""
    var path: String = ""
    var pathIndex: Int = 0
    var expand: Boolean = false
    /**
     * Children are the same type, forming a tree; null when omitted.
     */
    var subCatalogList: ArrayList<BookCatalogEntity>? = null
}
