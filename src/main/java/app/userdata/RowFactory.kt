/*
 * Builds one of three row types from six untyped values, chosen by kind: 0 gives
 * NoteResourceSummary, 1 gives SyncUploadRetry, and any other value gives ResourceAttribute.
 */
package app.userdata

import kotlin.jvm.functions.Function6
import app.library.NoteResourceSummary
import app.library.ResourceAttribute
import app.library.SyncUploadRetry

class RowFactory(
  private val kind: Int
) : Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any> {
  override fun invoke(
    p1: Any?,
    p2: Any?,
    p3: Any?,
    p4: Any?,
    p5: Any?,
    p6: Any?
  ): Any {
    when (kind) {
      0 -> {
        // A value of another type, or null where a non-null type is cast, throws instead of
        // building a row.
        val resourceId = p1 as String
        val name = p2 as String
        val cover = p3 as String
        val authors = p4 as String
        val first = p5 as Long
        val second = p6 as Long
        // The two Longs arrive last but are passed first, so the arguments are reordered here.
        return NoteResourceSummary(first, second, resourceId, name, cover, authors)
      }
      1 -> {
        val dataType = p1 as String
        val dataId = p2 as String
        val first = p3 as Long
        val second = p4 as Long
        val third = p5 as Long
        val code = p6 as Int?
        return SyncUploadRetry(dataType, dataId, first, second, third, code)
      }
    }
    val number = p1 as Long
    val text1 = p2 as String?
    val text2 = p3 as String?
    val text3 = p4 as String?
    val text4 = p5 as String?
    val count = p6 as Int
    return ResourceAttribute(number, text1, text2, text3, text4, count)
  }
}
