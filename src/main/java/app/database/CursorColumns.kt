package app.database

import java.io.File

/** Path helpers for download records. */
object CursorColumns {
    /** The full path of a downloaded file: its folder [filePath] joined with [fileName]. */
    fun displayName(filePath: String, fileName: String): String = File(filePath, fileName).path
}
