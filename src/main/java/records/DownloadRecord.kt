package records

import com.pelnetec.talnenia.constants.DownloadStatus
import java.io.File

/**
 * One stored download of a book file: the book it belongs to ([bookId] is the file id, [edition] the resource), where the file lies
 * ([directory]/[fileName]) and how far its download got ([status]).
 */
class DownloadRecord(
    val bookId: String?,
    val directory: String?,
    val fileName: String?,
    val status: DownloadStatus,
    /** The resource (book edition) the file belongs to. */
    val edition: String = "",
) {
    /** The file's full path; blank while the directory and file name are both unknown. */
    val filePath: String
        get() = if (directory.isNullOrBlank() && fileName.isNullOrBlank()) "" else File(directory.orEmpty(), fileName.orEmpty()).path

    fun filePath(): String = filePath
}
