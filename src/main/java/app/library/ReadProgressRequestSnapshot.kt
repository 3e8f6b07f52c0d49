/*
 * Holds the four non-null values for one resource's progress upload state: id, local revision,
 * upload status and sync key.
 */
package app.library

/**
 * 获取阅读进度请求快照查询结果
 * 
 * 包含阅读进度信息：
 * - 资源信息：resourceId（资源唯一标识）、localRevision（本地修订号）
 * - 状态信息：uploadStatus（上传状态）、syncKey（同步密钥）
 */
data class ReadProgressRequestSnapshot(
    val resourceId: String,
    val localRevision: Long,
    val uploadStatus: Int,
    val syncKey: Long
  ) {
    /**
     * The header says GetReadProgressRequestSnapshots, in the plural, though each instance holds a
     * single row.
     */
    override fun toString(): String {
      return """
        |GetReadProgressRequestSnapshots [
        |  resourceId: $resourceId
        |  localRevision: $localRevision
        |  uploadStatus: $uploadStatus
        |  syncKey: $syncKey
        |]
      """.trimMargin()
    }
  }
