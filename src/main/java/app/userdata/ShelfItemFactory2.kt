package app.userdata

import app.library.ShelfOwnershipItem
import kotlin.jvm.functions.Function15

/**
 * Adapts a fifteen-column row to ShelfOwnershipItem. Arguments pass straight through by position,
 * so their order must match both the selected columns and the constructor.
 */
class ShelfItemFactory2 : Function15<String?, String, String?, String?, Int, Long, Long, Long, Long, String, String?,
        String?, Long?, Int, Int?, ShelfOwnershipItem> {

  override fun invoke(
    p1: String?,
    resourceId: String,
    p3: String?,
    p4: String?,
    p5: Int,
    p6: Long,
    p7: Long,
    p8: Long,
    p9: Long,
    clientArchiveId: String,
    p11: String?,
    p12: String?,
    p13: Long?,
    p14: Int,
    p15: Int?
  ): ShelfOwnershipItem =
    ShelfOwnershipItem(p1, resourceId, p3, p4, p5, p6, p7, p8, p9, clientArchiveId, p11, p12, p13,
        p14, p15)
}
