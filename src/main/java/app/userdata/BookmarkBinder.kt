/*
 * Binds eleven bookmark values to placeholders 1 to 11 of a SqlStatement in constructor order,
 * widening each Int to Long and passing the nullable strings through as they are.
 */
package app.userdata

import kotlin.jvm.functions.Function1
import db.SqlStatement

class BookmarkBinder(
  private val dataId: String?,
  private val resourceId: String?,
  private val filePosition: Int,
  private val highlightColorType: Int,
  private val markStyle: Int,
  private val pagePath: String?,
  private val wordStartOffset: Int,
  private val summary: String?,
  private val dataStatus: Int,
  private val createTime: Long,
  private val versionCode: Int
) : Function1<SqlStatement, Unit> {
  override fun invoke(statement: SqlStatement) {
    statement.bindString(1, dataId)
    statement.bindString(2, resourceId)
    statement.bindLong(3, filePosition.toLong())
    statement.bindLong(4, highlightColorType.toLong())
    statement.bindLong(5, markStyle.toLong())
    statement.bindString(6, pagePath)
    statement.bindLong(7, wordStartOffset.toLong())
    statement.bindString(8, summary)
    statement.bindLong(9, dataStatus.toLong())
    // createTime goes in before versionCode, so the statement's columns must list them in that
    // order.
    statement.bindLong(10, createTime)
    statement.bindLong(11, versionCode.toLong())
  }
}
