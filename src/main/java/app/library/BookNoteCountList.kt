/*
 * Holds one book's resource id, cover, name and authors alongside a Long count, and renders them
 * as a labelled multi-line block.
 */
package app.library

/**
 * 获取笔记统计列表查询结果
 * 
 * 包含书籍信息和笔记统计信息：
 * - 书籍基本信息：resourceId、cover、name、authors
 * - 笔记统计：count（笔记数量）
 */
data class BookNoteCountList(
    val resourceId: String,
    val cover: String,
    val name: String,
    val count: Long,
    val authors: String
  ) {
    /**
     * This replaces the generated data-class text. trimMargin drops each line's indent up to the
     * bar, and also the blank first and last lines.
     */
    override fun toString(): String {
      return """
        |GetBookNoteCountList [
        |  resourceId: $resourceId
        |  cover: $cover
        |  name: $name
        |  count: $count
        |  authors: $authors
        |]
      """.trimMargin()
    }
  }
