/*
 * Turns twelve positional column values into a row object: mode 0 builds a ShelfItem and any other
 * mode builds a MatchedBooksInArchive. Each cast fixes the expected column order and type, so a
 * mismatched cursor fails with a cast exception instead of producing a wrong row.
 */
package app.userdata

import app.library.MatchedBooksInArchive
import app.library.ShelfItem

class RowMapper : (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?) -> Any? {
  // Selects which row type is built
  val mode: Int

  constructor(mode: Int) : super() {
    this.mode = mode
  }

  override operator fun invoke(
    p1: Any?,
    p2: Any?,
    p3: Any?,
    p4: Any?,
    p5: Any?,
    p6: Any?,
    p7: Any?,
    p8: Any?,
    p9: Any?,
    p10: Any?,
    p11: Any?,
    p12: Any?,
  ): Any? {
    when (mode) {
      0 -> {
        val resourceId = p1 as String
        val itemId = p2 as String?
        val resourceName = p3 as String?
        val cover = p4 as String?
        val status = p5 as String?
        val clientArchiveId = p6 as String?
        val resourceTypeId = p7 as Int
        // These non-null casts throw if the column value is NULL, so the matching columns must
        // never be NULL.
        val lastVisitTime = p8 as Long
        val createTime = p9 as Long
        val lastUpdateTime = p10 as Long
        val syncKey = p11 as Long
        val uploadStatus = p12 as Int
        return ShelfItem(resourceId, itemId, resourceName, cover, status, clientArchiveId, resourceTypeId,
            lastVisitTime, createTime, lastUpdateTime, syncKey, uploadStatus)
      }
      else -> {
        // This order matches the select list of ShelfSearchQuery mode 0, where progress comes from
        // a left-joined BookProgress and is therefore cast as nullable.
        val resourceId = p1 as String
        val itemId = p2 as String?
        val resourceName = p3 as String?
        val cover = p4 as String?
        val status = p5 as Int
        val syncKey = p6 as Long
        val createTime = p7 as Long
        val lastUpdateTime = p8 as Long
        val lastVisitTime = p9 as Long
        val clientArchiveId = p10 as String?
        val uploadStatus = p11 as Int
        val progress = p12 as Int?
        return MatchedBooksInArchive(resourceId, itemId, resourceName, cover, status, syncKey, createTime, lastUpdateTime,
            lastVisitTime, clientArchiveId, uploadStatus, progress)
      }
    }
  }
}
