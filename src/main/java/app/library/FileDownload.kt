/*
 * Describes one file download record, pairing expected and actual file names and sizes, and prints
 * every field as an indented labelled block.
 */
package app.library

/**
 * The generated equals and hashCode compare all fourteen properties, including both timestamps, so
 * two rows differing only in lastUpdateTime are unequal.
 */
data class FileDownload(
    val fileId: String,
    val resourceId: String,
    val resourceTypeId: String,
    val md5: String?,
    val downloadStatus: String,
    val fileType: String?,
    val fileDir: String?,
    val fileName: String?,
    val downloadSize: Long,
    val fileSize: Long,
    val actualFileName: String?,
    val actualFileSize: Long,
    val createTime: Long,
    val lastUpdateTime: Long
) {
    override fun toString(): String = """
  |FileDownload [
  |  fileId: $fileId
  |  resourceId: $resourceId
  |  resourceTypeId: $resourceTypeId
  |  md5: $md5
  |  downloadStatus: $downloadStatus
  |  fileType: $fileType
  |  fileDir: $fileDir
  |  fileName: $fileName
  |  downloadSize: $downloadSize
  |  fileSize: $fileSize
  |  actualFileName: $actualFileName
  |  actualFileSize: $actualFileSize
  |  createTime: $createTime
  |  lastUpdateTime: $lastUpdateTime
  |]
  """.trimMargin()
}
