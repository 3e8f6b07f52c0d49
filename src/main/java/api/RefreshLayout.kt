package api

/**
 * What a pull-to-refresh layout offers to its listeners: ending a refresh or a load-more, and
 * switching either of them on or off.
 */
interface RefreshLayout {
    fun finishRefresh()

    fun finishLoadMore()

    /** Ends whichever of refresh and load-more is running. */
    fun closeHeaderOrFooter()

    fun setEnableRefresh(enabled: Boolean)

    fun setEnableLoadMore(enabled: Boolean)
}
