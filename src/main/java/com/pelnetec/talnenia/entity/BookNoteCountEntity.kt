/*
 * Holds a book's note count with its cover, name and JSON-encoded author list, copied from either
 * of two library records, where a null cover, name or authors becomes an empty string.
 */
package com.pelnetec.talnenia.entity

import app.api.ApiHolder
import app.library.BookNoteCountList
import app.library.BookNoteCountEntity as GetBookNoteCountEntity
import com.pelnetec.talnenia.entity.store.AuthorEntity
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

@Serializable
class BookNoteCountEntity {
    var resourceId: String = ""
    var cover: String = ""
    var name: String = ""
    var count: Long = 0L
    var authors: String = ""

    // Decoded from the JSON held in authors on every read
    var authorEntityList: ArrayList<AuthorEntity>? = null
        get() {
            // An empty authors string gives null without attempting a decode, and malformed JSON
            // makes decodeFromString throw.
            return if (authors.isNotEmpty()) ApiHolder.json.decodeFromString<ArrayList<AuthorEntity>>(authors)
            else null
        }

    /**
     * Leaves every field at its empty default.
     */
    constructor()

    constructor(
        dbData: BookNoteCountList
    ) {
        this.resourceId = dbData.resourceId
        this.cover = dbData.cover ?: ""
        this.name = dbData.name ?: ""
        this.count = dbData.count
        this.authors = dbData.authors ?: ""
    }

    /**
     * Maps the library's BookNoteCountEntity, imported under an alias because it shares this
     * class's name, the same way as the BookNoteCountList constructor.
     */
    constructor(
        dbData: GetBookNoteCountEntity
    ) {
        this.resourceId = dbData.resourceId
        this.cover = dbData.cover ?: ""
        this.name = dbData.name ?: ""
        this.count = dbData.count
        this.authors = dbData.authors ?: ""
    }

}
