/*
 * Carries a resource id, an optional clientArchiveId and an Int status. Generated equality and
 * hashing cover all three values.
 */
package app.library

/**
 * 获取书籍同步快照查询结果
 * 
 * 包含书籍基本信息：
 * - 书籍信息：resourceId（资源ID）、clientArchiveId（客户端档案ID）、status（状态）
 */
data class ShelfItemsForSyncSnapshot(
  val resourceId:String,
  val clientArchiveId:String?,
  val status: Int
  ) {
  /**
   * Each output line keeps its two-space indent after the bar, because only the text up to the bar
   * is trimmed.
   */
  override fun toString(): String {
      return """
        |GetShelfItemsForSyncSnapshot [
        |  resourceId: $resourceId
        |  clientArchiveId: $clientArchiveId
        |  status: $status
        |]
      """.trimMargin()
    }
  }
