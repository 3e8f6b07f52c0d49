/*
 * A serializable book record whose fields all have defaults. It is built either empty or by
 * copying fields across from a Bookmark row.
 */
package app.entity

import app.constants.DataStatus
import app.library.Bookmark
import kotlinx.serialization.Serializable

@Serializable
class BookEntity {
    var bookId = ""
    var bookTitle= ""
    var bookAuthor = ""
    var bookCover = ""
    var flags = 0
    var bookPath = ""
    var bookUrl = ""
    var sortOrder = 0
    var createdAt : Long = 0
    var updatedAt : Long = 0
    var status = DataStatus.NORMAL
    var versionCode = 1

    constructor()

    constructor(dbData: Bookmark) {
        bookId = dbData.dataId
        bookTitle = dbData.resourceId
        // Null tocTitle or summary becomes "", so these fields never hold null.
        bookAuthor = dbData.tocTitle ?: ""
        bookCover = dbData.summary ?: ""
        flags = dbData.filePosition
        bookPath = dbData.pagePath
        sortOrder = dbData.firstWordOffset
        // dataStatus -2 maps to DELETED and -1 to RECYCLED; any other value, including unknown
        // codes, maps to NORMAL.
        status = when (dbData.dataStatus) {
            -2 -> DataStatus.DELETED
            -1 -> DataStatus.RECYCLED
            else -> DataStatus.NORMAL
        }
        updatedAt = dbData.lastUpdateTime
        createdAt = dbData.createTime
        versionCode = dbData.versionCode
    }
}
