/*
 * Holds one archive row as immutable values and renders it as a labelled multi-line text block.
 */
package app.library

data class ArchiveListItem(
    val clientArchiveId: String,
    val archiveId: String?,
    val archiveName: String?,
    val archiveCover: String?,
    val status: Int,
    val createTime: Long,
    val lastUpdateTime: Long,
    val syncKey: Long?,
    val uploadStatus: Int?
) {
    /**
     * trimMargin strips everything up to each pipe and drops the blank first and last lines, so
     * the output starts with the GetAllArchiveList label, and a null archiveId prints as null.
     */
    override fun toString(): String = """
  |GetAllArchiveList [
  |  clientArchiveId: $clientArchiveId
  |  archiveId: $archiveId
  |  archiveName: $archiveName
  |  archiveCover: $archiveCover
  |  status: $status
  |  createTime: $createTime
  |  lastUpdateTime: $lastUpdateTime
  |  syncKey: $syncKey
  |  uploadStatus: $uploadStatus
  |]
  """.trimMargin()
}
