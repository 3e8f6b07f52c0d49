/*
 * Names a file by path and ids, with two nullable display settings.
 */
package app.reader5

internal data class ReaderSource(
  val filePath: String,
  val fileId: String,
  val resourceId: String,
  val chineseConvertTarget: Int?,
  val chineseDisplayMode: Int?,
)
