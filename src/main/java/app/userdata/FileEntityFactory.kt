/*
 * Builds a FileDownload from fourteen column values and passes them to the constructor in the
 * order they arrive: the ids and type id, checksum, download status, file type, directory and
 * name, the sizes, the storage path and the timestamps. The kind set at construction picks a
 * branch in invoke, and both branches make the same constructor call with the same arguments.
 */
package app.userdata

import app.library.FileDownload

internal class FileEntityFactory(val kind: Int) : Function14<String, String, String, String?, String, String?, String?, String?, Long, Long, String?, Long, Long, Long, FileDownload> {
    /**
     * fileMd5, fileType, fileDir, fileName and storagePath may be null and go through unchanged.
     * The five Long values are copied as given, with no unit conversion or range check.
     */
    override fun invoke(fileId: String, resourceId: String, resourceTypeId: String, fileMd5: String?, downloadStatus: String, fileType: String?, fileDir: String?, fileName: String?, downloadSize: Long, localSize: Long, storagePath: String?, actualFileSize: Long, modifiedTime: Long, lastCheckTime: Long): FileDownload {
        when (kind) {
            0 -> {
                return FileDownload(
                    fileId,
                    resourceId,
                    resourceTypeId,
                    fileMd5,
                    downloadStatus,
                    fileType,
                    fileDir,
                    fileName,
                    downloadSize,
                    localSize,
                    storagePath,
                    actualFileSize,
                    modifiedTime,
                    lastCheckTime
                )
            }
            else -> {
                return FileDownload(
                    fileId,
                    resourceId,
                    resourceTypeId,
                    fileMd5,
                    downloadStatus,
                    fileType,
                    fileDir,
                    fileName,
                    downloadSize,
                    localSize,
                    storagePath,
                    actualFileSize,
                    modifiedTime,
                    lastCheckTime
                )
            }
        }
    }
}
