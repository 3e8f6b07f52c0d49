/*
 * Holds search keywords with an optional note resource and its id.
 */
package app.event

import com.pelnetec.talnenia.entity.NoteEntity

class ResourceSearchRequest(
    val resource: NoteEntity?,
    val resourceId: String,
    filePath: String,
    val keywords: String
)
