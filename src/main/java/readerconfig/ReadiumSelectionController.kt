package readerconfig

/**
 * The reader's text-selection state. [isRestoringSelection] is true while a selection is being
 * put back on the page (for example after a page turn); a colour chosen meanwhile keeps that
 * selection instead of clearing it.
 */
class ReadiumSelectionController {
    @Volatile
    var isRestoringSelection: Boolean = false

    /** The selection policy set by the last touch that started a selection. */
    @Volatile
    var policy: app.analytics.SelectionPolicy? = null
        private set

    fun setPolicy(policy: app.analytics.SelectionPolicy) {
        this.policy = policy
    }
}
