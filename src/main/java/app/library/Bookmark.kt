/*
 * Immutable bookmark value linking a data id to a resource, with position fields and status,
 * version and timestamp fields. Equality covers all eleven properties.
 */
package app.library

data class Bookmark(
    val dataId: String,
    val resourceId: String,
    val tocTitle: String?,
    val summary: String?,
    val filePosition: Int,
    val pagePath: String,
    val firstWordOffset: Int,
    val dataStatus: Int,
    val versionCode: Int,
    val createTime: Long,
    val lastUpdateTime: Long
) {
    override fun toString(): String {
        // trimMargin runs after interpolation, so a tocTitle or summary containing a newline then
        // an indented '|' would be trimmed too.
        return ("""
            |Bookmark [
  |  dataId: ${this.dataId}
  |  resourceId: ${this.resourceId}
  |  tocTitle: ${this.tocTitle}
  |  summary: ${this.summary}
  |  filePosition: ${this.filePosition}
  |  pagePath: ${this.pagePath}
  |  firstWordOffset: ${this.firstWordOffset}
  |  dataStatus: ${this.dataStatus}
  |  versionCode: ${this.versionCode}
  |  createTime: ${this.createTime}
  |  lastUpdateTime: ${this.lastUpdateTime}
  |]
  """).trimMargin()
    }
}
