/*
 * Holds an archive's optional name and optional upload status together with its Int status and
 * Long last update time, and prints them as a labelled block.
 */
package app.library

/**
 * 获取用于同步合并的档案信息查询结果
 * 
 * 包含档案信息：
 * - 档案基本信息：archiveName（档案名称）、status（档案状态）、lastUpdateTime（最后更新时间）
 * - 同步信息：uploadStatus（上传状态）
 */
data class ShelfArchiveForSyncMerge(
  val archiveName:String?,
  val status:Int,
  val lastUpdateTime:Long,
  val uploadStatus:Int?,
  ){
  /**
   * A null archiveName or uploadStatus shows as null in the printed text.
   */
  override fun toString(): String {
      return """
        |GetShelfArchiveForSyncMerge [
        |  archiveName: $archiveName
        |  status: $status
        |  lastUpdateTime: $lastUpdateTime
        |  uploadStatus: $uploadStatus
        |]
      """.trimMargin()
    }
  }
