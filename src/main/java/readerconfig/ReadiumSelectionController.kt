package readerconfig

/**
 * The reader's text-selection state. [isRestoringSelection] is true while a selection is being
 * put back on the page (for example after a page turn); a colour chosen meanwhile keeps that
 * selection instead of clearing it.
 */
class ReadiumSelectionController {
    @Volatile
    var isRestoringSelection: Boolean = false
}
