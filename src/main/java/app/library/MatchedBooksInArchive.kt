/*
 * Holds one shelf item's identity, cover, status, sync key, three timestamps, upload status,
 * optional progress and optional clientArchiveId in one immutable value. Equality, hashing and
 * copy are generated from all twelve constructor properties, so two instances that differ only in
 * lastVisitTime are unequal. toString lists every property in declaration order.
 */
package app.library

/**
 * 获取档案中已匹配的书籍列表查询结果
 * 
 * 包含书籍和档案关联信息：
 * - 档案书架信息：itemId（书架项ID）、resourceId（资源ID）、resourceName（书名）、cover（封面）、status（状态）、syncKey（同步密钥）、createTime（创建时间）、lastUpdateTime（最后更新时间）、lastVisitTime（最后访问时间）、clientArchiveId（客户端档案ID）、uploadStatus（上传状态）、progress（阅读进度）
 */
data class MatchedBooksInArchive(
    val resourceId: String,
    val itemId: String?,
    val resourceName: String?,
    val cover: String?,
    val status: Int,
    val syncKey: Long,
    val createTime: Long,
    val lastUpdateTime: Long,
    val lastVisitTime: Long,
    val clientArchiveId: String?,
    val uploadStatus: Int,
    val progress: Int?
  ) {
    /**
     * The header reads GetMatchedBooksInArchive rather than the class name, so searches over
     * printed output must use that label.
     */
    override fun toString(): String {
      return """
        |GetMatchedBooksInArchive [
        |  resourceId: $resourceId
        |  itemId: $itemId
        |  resourceName: $resourceName
        |  cover: $cover
        |  status: $status
        |  syncKey: $syncKey
        |  createTime: $createTime
        |  lastUpdateTime: $lastUpdateTime
        |  lastVisitTime: $lastVisitTime
        |  clientArchiveId: $clientArchiveId
        |  uploadStatus: $uploadStatus
        |  progress: $progress
        |]
      """.trimMargin()
    }
  }
