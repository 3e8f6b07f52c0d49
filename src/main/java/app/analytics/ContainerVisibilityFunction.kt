package app.analytics

/**
 * Writes the container count and hidden flag into the event map, overwriting any same-named keys.
 */
class ContainerVisibilityFunction(val containerCount: Int,val viewHidden: Boolean) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(p1: MutableMap<String, Any>) {
        p1["n_container_count"] = containerCount
        p1["b_view_hidden"] = viewHidden
    }
}
