/*
 * Pairs a data id with a Long local revision, and prints both under a GetPendingCloudSyncRevisions
 * header.
 */
package app.library

/**
 * 获取待处理的云端备份记录查询结果
 * 
 * 包含云端备份修订信息：
 * - dataId（数据ID）
 * - localRevision（本地修订号）
 */
data class PendingCloudSyncRevisions(
    val dataId: String,
    val localRevision: Long
  ) {
    /**
     * trimMargin strips the indentation up to each bar and removes the blank edge lines.
     */
    override fun toString(): String {
      return """
        |GetPendingCloudSyncRevisions [
        |  dataId: $dataId
        |  localRevision: $localRevision
        |]
      """.trimMargin()
    }
  }
