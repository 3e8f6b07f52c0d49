/*
 * Callback that writes a rectangle's top and bottom and the viewport height into a mutable
 * string-keyed event map under n_-prefixed keys.
 */
package app.analytics

class ViewportRecorder(
    @JvmField val rectTop: Float,
    @JvmField val rectBottom: Float,
    @JvmField val viewportHeight: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val outcome = p1 as MutableMap<String, Any>
        outcome["n_rect_top"] = rectTop
        outcome["n_rect_bottom"] = rectBottom
        outcome["n_viewport_h"] = viewportHeight
    }
}
