/*
 * Sync payload whose archive and book lists are read from the JSON keys "archives" and "items"; a
 * list stays null when its key is absent.
 */
package com.pelnetec.talnenia.entity.shelf

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ShelfSyncResponse {
    @SerialName("archives")
    var archiveList: List<ShelfArchiveEntity>? = null

    @SerialName("items")
    var bookList: List<ShelfBookEntity>? = null
}
