package com.pelnetec.talnenia.entity

import com.microsoft.clarity.ub.g
import com.microsoft.clarity.ub.h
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
            // An empty authors string gives null rather than an empty list; any other text must
            // parse as a JSON author array or the getter throws.
            return if (authors.isNotEmpty()) com.microsoft.clarity.id.b.a().decodeFromString<ArrayList<AuthorEntity>>(authors)
            else null
        }

    constructor()

    constructor(
        dbData: h
    ) {
        this.resourceId = dbData.e()
        // Null text becomes an empty string, keeping the non-null defaults.
        this.cover = dbData.c() ?: ""
        this.name = dbData.d() ?: ""
        this.count = dbData.b()
        this.authors = dbData.a() ?: ""
    }

    constructor(
        dbData: g
    ) {
        this.resourceId = dbData.e()
        this.cover = dbData.c() ?: ""
        this.name = dbData.d() ?: ""
        this.count = dbData.b()
        this.authors = dbData.a() ?: ""
    }

}
