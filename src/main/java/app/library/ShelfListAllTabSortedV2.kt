/*
 * Combines shelf item fields and archive fields in one flat value. Every property except bookCount
 * is nullable, so an instance can carry any subset of them. Code reading a field must therefore
 * handle null for all of them except bookCount, which is always a Long. Generated equality,
 * hashing and copy span all seventeen properties.
 */
package app.library

/**
 * 获取书架项列表查询结果
 * 
 * 包含书籍和档案信息：
 * - 书籍基本信息：itemId（书架项ID）、resourceId（资源ID）、resourceName（书名）、cover（封面）、status（状态）、syncKey（同步密钥）、createTime（创建时间）、lastUpdateTime（最后更新时间）、lastVisitTime（最后访问时间）、progress（阅读进度）
 * - 档案信息：clientArchiveId（客户端档案ID）、archiveId（档案ID）、archiveName（档案名称）、archiveCover（档案封面）、archiveStatus（档案状态）、bookCount（书籍数量）
 * - 同步信息：uploadStatus（上传状态）
 */
data class ShelfListAllTabSortedV2(
    val itemId: String?,
    val resourceId: String?,
    val resourceName: String?,
    val cover: String?,
    val status: Int?,
    val syncKey: Long?,
    val createTime: Long?,
    val lastUpdateTime: Long?,
    val lastVisitTime: Long?,
    val clientArchiveId: String?,
    val archiveId: String?,
    val archiveName: String?,
    val archiveCover: String?,
    val archiveStatus: Int?,
    val uploadStatus: Int?,
    val progress: Int?,
    val bookCount: Long

) {
    /**
     * Prints all seventeen properties in declaration order, with bookCount last. Any unset field
     * renders as the word null; for example, a value built with only item fields set shows null on
     * the archiveId, archiveName, archiveCover and archiveStatus lines, while bookCount still
     * shows a number.
     */
    override fun toString(): String {
        return """
      |GetShelfListAllTabSortedV2 [
      |  itemId: $itemId
      |  resourceId: $resourceId
      |  resourceName: $resourceName
      |  cover: $cover
      |  status: $status
      |  syncKey: $syncKey
      |  createTime: $createTime
      |  lastUpdateTime: $lastUpdateTime
      |  lastVisitTime: $lastVisitTime
      |  clientArchiveId: $clientArchiveId
      |  archiveId: $archiveId
      |  archiveName: $archiveName
      |  archiveCover: $archiveCover
      |  archiveStatus: $archiveStatus
      |  uploadStatus: $uploadStatus
      |  progress: $progress
      |  bookCount: $bookCount
      |]
    """.trimMargin()
    }
}
