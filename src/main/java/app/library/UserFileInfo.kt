/*
 * Describes one file tied to a resource, with declared and actual sizes and a format version, plus
 * a labelled text dump.
 */
package app.library

data class UserFileInfo(
    val fileId: String,
    val resourceId: String,
    val fileName: String?,
    val fileType: String?,
    val trial: Long,
    val md5: String?,
    val fileFormatVersion: Int,
    val actualFileSize: Long,
    val fileSize: Long
) {
    /**
     * Nullable fileName, fileType and md5 appear as the word null in the output.
     */
    override fun toString(): String = """
  |UserFileInfo [
  |  fileId: $fileId
  |  resourceId: $resourceId
  |  fileName: $fileName
  |  fileType: $fileType
  |  trial: $trial
  |  md5: $md5
  |  fileFormatVersion: $fileFormatVersion
  |  actualFileSize: $actualFileSize
  |  fileSize: $fileSize
  |]
  """.trimMargin()
}
