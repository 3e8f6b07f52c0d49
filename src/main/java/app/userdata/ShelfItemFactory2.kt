/*
 * Builds a ShelfOwnershipItem from fifteen values by passing each one straight to its constructor
 * in the same order, so an instance can serve wherever a fifteen-argument row mapper is expected.
 */
package app.userdata

import app.library.ShelfOwnershipItem
import kotlin.jvm.functions.Function15

class ShelfItemFactory2 : Function15<String?, String, String?, String?, Int, Long, Long, Long, Long, String, String?,
        String?, Long?, Int, Int?, ShelfOwnershipItem> {

  /**
   * The call is positional, so swapping any of the four adjacent Long times would still compile
   * and silently misplace them.
   */
  override fun invoke(
    itemId: String?,
    resourceId: String,
    resourceName: String?,
    cover: String?,
    status: Int,
    syncKey: Long,
    createTime: Long,
    lastUpdateTime: Long,
    lastVisitTime: Long,
    clientArchiveId: String,
    archiveId: String?,
    archiveName: String?,
    archiveStatus: Long?,
    uploadStatus: Int,
    progress: Int?
  ): ShelfOwnershipItem =
    ShelfOwnershipItem(itemId, resourceId, resourceName, cover, status, syncKey, createTime, lastUpdateTime, lastVisitTime, clientArchiveId, archiveId, archiveName, archiveStatus,
        uploadStatus, progress)
}
