/*
 * Immutable row that flattens a shelf item's fields together with archive fields, progress and
 * authors. clientArchiveId is the only required string. archiveStatus and progress are nullable
 * Ints, so a row may lack archive data or progress while still carrying its own status and upload
 * status.
 */
package app.library

data class SearchShelfByKeyword(
    val itemId: String?,
    val resourceId: String?,
    val resourceName: String?,
    val cover: String?,
    val status: Int,
    val syncKey: Long,
    val createTime: Long,
    val lastUpdateTime: Long,
    val lastVisitTime: Long,
    val clientArchiveId: String,
    val archiveId: String?,
    val archiveName: String?,
    val archiveCover: String?,
    val archiveStatus: Int?,
    val uploadStatus: Int,
    val progress: Int?,
    val authors: String?
) {
    override fun toString(): String {
        // Null fields print as the text null, so the printed form cannot tell a null from a string
        // that literally reads null.
        return ("""
            |SearchShelfByKeyword [
  |  itemId: ${this.itemId}
  |  resourceId: ${this.resourceId}
  |  resourceName: ${this.resourceName}
  |  cover: ${this.cover}
  |  status: ${this.status}
  |  syncKey: ${this.syncKey}
  |  createTime: ${this.createTime}
  |  lastUpdateTime: ${this.lastUpdateTime}
  |  lastVisitTime: ${this.lastVisitTime}
  |  clientArchiveId: ${this.clientArchiveId}
  |  archiveId: ${this.archiveId}
  |  archiveName: ${this.archiveName}
  |  archiveCover: ${this.archiveCover}
  |  archiveStatus: ${this.archiveStatus}
  |  uploadStatus: ${this.uploadStatus}
  |  progress: ${this.progress}
  |  authors: ${this.authors}
  |]
  """).trimMargin()
    }
}
