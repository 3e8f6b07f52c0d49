/*
 * Pairs a required client archive id with an optional archive name and an Int status, and prints
 * them as a short labelled block.
 */
package app.library

/**
 * 获取档案同步快照查询结果
 * 
 * 包含档案基本信息：
 * - 档案信息：clientArchiveId（客户端档案ID）、archiveName（档案名称）、status（档案状态）
 */
data class ShelfArchivesForSyncSnapshot(
    val clientArchiveId: String,
    val archiveName: String?,
    val status: Int
  ) {
    /**
     * Fields print in constructor order, and a null name shows as null.
     */
    override fun toString(): String {
      return """
        |GetShelfArchivesForSyncSnapshot [
        |  clientArchiveId: $clientArchiveId
        |  archiveName: $archiveName
        |  status: $status
        |]
      """.trimMargin()
    }
  }
