/*
 * Immutable progress record for one resource: page path, first word offset, a progress value and
 * optional summary, plus upload status, version code, sync key and revision counters. toString
 * prints every field on its own line.
 */
package app.library

data class BookProgress(
    val resourceId: String,
    val resourceTypeId: String,
    val pagePath: String,
    val firstWordOffset: Int,
    val progress: Int,
    val summary: String?,
    val uploadStatus: Int,
    val versionCode: Int,
    val syncKey: Long,
    val lastUpdateTime: Long,
    val localRevision: Long
) {
    /**
     * Builds a new instance with the generated copy, so this one is unchanged. Passing null clears
     * the summary.
     */
    fun withSummary(summary: String?): BookProgress = copy(summary = summary)
    override fun toString(): String {
        return ("""
            |BookProgress [
  |  resourceId: ${this.resourceId}
  |  resourceTypeId: ${this.resourceTypeId}
  |  pagePath: ${this.pagePath}
  |  firstWordOffset: ${this.firstWordOffset}
  |  progress: ${this.progress}
  |  summary: ${this.summary}
  |  uploadStatus: ${this.uploadStatus}
  |  versionCode: ${this.versionCode}
  |  syncKey: ${this.syncKey}
  |  lastUpdateTime: ${this.lastUpdateTime}
  |  localRevision: ${this.localRevision}
  |]
  """).trimMargin()
    }
}
