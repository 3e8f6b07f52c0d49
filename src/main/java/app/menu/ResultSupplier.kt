/*
 * Produces a menu value chosen by kind. Kind 0 builds the MenuItemsModel and kind 1 computes a
 * PositionResult, each inside the host's observeReads under its named slot. Kind 1 delegates to a
 * new kind-2 supplier.
 */
package app.menu

import app.geometry.PositionResult
import app.item.ItemData
import app.menu.model.MenuItemsModel
import app.util9.TaskDispatcher

class ResultSupplier(
    val owner: MenuScope,
    val source: ItemData,
    private val kind: Int,
) : () -> Any {

    override fun invoke(): Any = when (kind) {
        0 -> {
            val builder = TaskDispatcher(3, source)
            lateinit var result: Any
            owner.host.observeReads("dataBuilder", owner.dataSlot) {
                result = builder.invoke()
            }
            result as MenuItemsModel
        }

        1 -> {
            val positioner = ResultSupplier(owner, source, 2)
            lateinit var result: Any
            owner.host.observeReads("positioner", owner.positionerSlot) {
                result = positioner.invoke()
            }
            result as PositionResult
        }

        else -> {
            // Unattached content yields PositionResult.Zero. Otherwise the source bounds are
            // shifted by the content's root offset.
            owner.content.invoke().takeIf { it.isAttached }
                ?.let { contentPlaceable ->
                    source.boundsIn(contentPlaceable).translate(contentPlaceable.localToRoot(0L))
                }
                ?: PositionResult.Zero
        }
    }
}
