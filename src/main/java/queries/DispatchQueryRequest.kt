package queries

import app.render.PaintRealmSet
import app.util9.LayoutStyleBuilder

/**
 * One cover query built by PaintRealmSet.dispatchQuery: the cover requests to draw, the grid style,
 * the loader that asked, and the id and archive key the loader must still match when the result
 * comes back. onLoaded receives the drawn bitmap; onFailed runs when nothing could be drawn.
 */
class DispatchQueryRequest(
    val covers: List<Any?>?,
    val style: LayoutStyleBuilder?,
    val loader: PaintRealmSet,
    val id: Int,
    val clientArchiveId: String,
    val onLoaded: ((Any?) -> Unit)?,
    val onFailed: (() -> Unit)?,
)
