/*
 * Finds candidate files in one directory: plain files whose canonical path sits directly inside it
 * and, for the legacy listing, those without a v2- prefix that inspection reports as the legacy V1
 * format. It also holds a name pattern for migration part files.
 */
package app.drm.migration

import app.epub.util.DrmFormat
import com.pelnetec.talnenia.drm.DrmFiles
import java.io.File
import java.io.IOException

internal object MigrationFileScanner {

    val FILE_NAME_PATTERN =
        "v2-migrate-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\.part".toRegex()

    /** Regular files directly inside [directory]; entries whose canonical path points elsewhere are skipped. */
    @Throws(IOException::class)
    fun listFiles(directory: File): ArrayList<File> =
        (directory.listFiles() ?: emptyArray()).filterTo(ArrayList()) {
            // A null listing, such as for a path that is not a directory, yields an empty list;
            // canonicalFile can throw IOException.
            it.isFile && it.canonicalFile == File(directory.canonicalFile, it.name)
        }

    @Throws(IOException::class)
    fun listLegacyFiles(directory: File): ArrayList<File> {
        return listFiles(directory).filterTo(ArrayList()) {
            // The name check runs first, so v2- files, including any that match FILE_NAME_PATTERN,
            // are never passed to DrmFiles.inspect.
            !it.name.startsWith("v2-")
                    && DrmFiles.inspect(it, null, null).first == DrmFormat.LEGACY_V1
        }
    }
}
