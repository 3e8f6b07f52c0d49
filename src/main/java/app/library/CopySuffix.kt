package app.library

/**
 * 获取书籍版权信息查询结果
 * 
 * 包含书籍信息和版权信息：
 * - 书籍基本信息：resourceId（资源唯一标识）、name（书名）、authors（作者）、copyright（版权信息）
 */
data class CopySuffix(
    val resourceId: String,
    val name: String?,
    val authors: String?,
    val copyright: String?
  ) {
    override fun toString(): String {
      return """
        |GetCopySuffix [
        |  resourceId: $resourceId
        |  name: $name
        |  authors: $authors
        |  copyright: $copyright
        |]
      """.trimMargin()
    }
  }
