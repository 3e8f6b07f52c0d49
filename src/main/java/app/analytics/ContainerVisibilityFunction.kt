/*
 * Fills an event attribute map with the container count and the view-hidden flag when invoked.
 */
package app.analytics

class ContainerVisibilityFunction(val containerCount: Int,val viewHidden: Boolean) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(attributes: MutableMap<String, Any>) {
        attributes["n_container_count"] = containerCount
        attributes["b_view_hidden"] = viewHidden
    }
}
