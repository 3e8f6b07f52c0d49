/*
 * Immutable shelf entry for one resource: name, cover, type and archive ids, status, upload
 * status, sync key and three timestamps. resourceId is the only non-null string.
 */
package app.library

data class ShelfItem(
    val resourceId: String,
    val itemId: String?,
    val resourceName: String?,
    val resourceTypeId: String?,
    val clientArchiveId: String?,
    val cover: String?,
    val status: Int,
    val syncKey: Long,
    val lastVisitTime: Long,
    val createTime: Long,
    val lastUpdateTime: Long,
    val uploadStatus: Int
) {
    override fun toString(): String {
        // trimMargin drops the blank first and last lines, leaving each field on an indented line
        // between the header and the closing bracket.
        return ("""
            |ShelfItem [
  |  resourceId: ${this.resourceId}
  |  itemId: ${this.itemId}
  |  resourceName: ${this.resourceName}
  |  resourceTypeId: ${this.resourceTypeId}
  |  clientArchiveId: ${this.clientArchiveId}
  |  cover: ${this.cover}
  |  status: ${this.status}
  |  syncKey: ${this.syncKey}
  |  lastVisitTime: ${this.lastVisitTime}
  |  createTime: ${this.createTime}
  |  lastUpdateTime: ${this.lastUpdateTime}
  |  uploadStatus: ${this.uploadStatus}
  |]
  """).trimMargin()
    }
}
