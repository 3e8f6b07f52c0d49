package shelf

import java.io.File

/** What a downloaded book's folder holds. */
object BookFolders {
    private val LICENSE_NAME = Regex("[0-9a-f]{64}")

    /**
     * The licence files kept in [bookDirectory]: plain files named as licence files are named
     * (DrmFiles.licenseKey, 64 lowercase hex digits). Empty when the folder is missing.
     */
    @JvmStatic
    fun licenseFiles(bookDirectory: File): List<File> =
        bookDirectory.listFiles()?.filter { it.isFile && LICENSE_NAME.matches(it.name) }.orEmpty()
}
