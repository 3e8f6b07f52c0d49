/*
 * Bundles a resource's summary text with its position in that resource (page path, first word
 * offset, progress) and its upload status, version code, sync key, update time and local revision.
 * All eleven properties are non-null, so every one must be supplied at construction. Generated
 * equality compares all of them, including the full summary text.
 */
package app.library

/**
 * 获取需要保护的书摘查询结果
 * 
 * 包含：
 * - resourceId（书籍ID）
 * - resourceTypeId（资源类型ID）
 * - pagePath（页面路径）
 * - firstWordOffset（第一个字词偏移）
 * - progress（进度）
 * - summary（摘要）
 * - uploadStatus（上传状态）
 * - versionCode（版本代码）
 * - syncKey（同步密钥）
 * - lastUpdateTime（最后更新时间）
 * - localRevision（本地修订号）
 */
data class ProtectedSummaries(
    val resourceId: String,
    val resourceTypeId: String,
    val pagePath: String,
    val firstWordOffset: Int,
    val progress: Int,
    val summary: String,
    val uploadStatus: Int,
    val versionCode: Int,
    val syncKey: Long,
    val lastUpdateTime: Long,
    val localRevision: Long
  ) {
    /**
     * The summary is inserted as is, so a multi-line summary spreads over several output lines.
     * Those lines are left unchanged unless they start with whitespace and a bar.
     */
    override fun toString(): String {
      return """
        |GetProtectedSummaries [
        |  resourceId: $resourceId
        |  resourceTypeId: $resourceTypeId
        |  pagePath: $pagePath
        |  firstWordOffset: $firstWordOffset
        |  progress: $progress
        |  summary: $summary
        |  uploadStatus: $uploadStatus
        |  versionCode: $versionCode
        |  syncKey: $syncKey
        |  lastUpdateTime: $lastUpdateTime
        |  localRevision: $localRevision
        |]
      """.trimMargin()
    }
  }
