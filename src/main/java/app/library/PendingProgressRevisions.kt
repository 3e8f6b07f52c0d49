/*
 * Pairs a resource id with a Long local revision, and prints both under a
 * GetPendingProgressRevisions header.
 */
package app.library

/**
 * 获取待处理的进度上传记录查询结果
 * 
 * 包含进度上传修订信息：
 * - resourceId（书籍ID）
 * - localRevision（本地修订号）
 */
data class PendingProgressRevisions(
    val resourceId: String,
    val localRevision: Long
  ) {
    /**
     * Both values are non-null, so each printed line always holds a real value.
     */
    override fun toString(): String {
      return """
        |GetPendingProgressRevisions [
        |  resourceId: $resourceId
        |  localRevision: $localRevision
        |]
      """.trimMargin()
    }
  }
