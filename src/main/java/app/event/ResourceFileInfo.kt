/*
 * Holds an enabled flag and an optional note resource with its id.
 */
package app.event

import com.pelnetec.talnenia.entity.NoteEntity

class ResourceFileInfo(
    val enabled: Boolean = false,
    val resource: NoteEntity? = null,
    val resourceId: String = "",
    filePath: String = "",
    fileId: String = ""
)
