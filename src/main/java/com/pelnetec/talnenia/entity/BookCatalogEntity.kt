/*
 * Serializable node of a recursive book catalog tree, where each entry nests child entries of the
 * same type. The alias properties below read and write the serialized fields directly, so the
 * catalog screens and serialization share one state.
 */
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
     * Null by default; the children alias returns and replaces this same list.
     */
    var subCatalogList: ArrayList<BookCatalogEntity>? = null

    /** The catalog screens' names for the fields above (not serialized: no backing fields). */
    var expanded: Boolean
        get() = expand
        set(value) { expand = value }
    var children: ArrayList<BookCatalogEntity>?
        get() = subCatalogList
        set(value) { subCatalogList = value }
    val title: String get() = name
    val chapterIndex: Int get() = pathIndex
}
