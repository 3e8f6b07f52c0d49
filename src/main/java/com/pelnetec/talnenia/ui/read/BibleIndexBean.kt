/*
 * Holds one catalogue book. id is its position in the reader's catalog list; title and subTitle
 * carry the short and full names filled in by the catalog fragment. Equality and hashCode use all
 * three fields, which the book adapter uses to find the selected book.
 */
package com.pelnetec.talnenia.ui.read

import java.io.Serializable

class BibleIndexBean(
        var id: Int,
        var title: String,
        var subTitle: String
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BibleIndexBean) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + subTitle.hashCode()
        return result
    }

    override fun toString(): String {
        return "BibleIndexBean(id=$id, title=$title, subTitle=$subTitle)"
    }

}
