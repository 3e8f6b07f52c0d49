/*
 * Turns an item id and a map key into a ResolvedLocation. invoke reads the list stored under key
 * in the context's SealedMap and takes the first TextItem with that id. It then transforms the
 * rectangle and the position with factor and passes them to onLocationResolved.
 */
package app.html

import app.utils.translateRect
import app.text.ResolvedLocation
import app.text.TextItem
import g1.ComposeContext
import app.collections.SealedMap
import s3.Bounds
import s3.Offset

class LocationResolver(
    private val textItemsMap: ComposeContext,
    private val factor: Long,
    private val onLocationResolved: (ResolvedLocation) -> Unit
) : (String, String, Bounds, Offset) -> Unit {

    /**
     * If the key has no list, or no item in it has the id, the callback is not called.
     */
    override fun invoke(id: String, key: String, visibleRect: Bounds, position: Offset) {
        ((textItemsMap.value as SealedMap).get(key) as List<*>?)?.also { textItems ->
            (textItems.find { textItem ->
                (textItem as TextItem).id == id
            } as TextItem?)?.let { textItem ->
                val translatedRect = visibleRect.translateRect(factor)
                val translatedPosition = position.offsetBy(factor)
                onLocationResolved(
                    ResolvedLocation(
                        textItem,
                        key,
                        translatedRect,
                        translatedPosition
                    )
                )
            }
        }
    }
}
