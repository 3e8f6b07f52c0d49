package shelfmove

/** What happens to the shelf's selection after the move-to-folder dialog. */
enum class SelectionAction {
    EXIT_EDIT_MODE,
    KEEP_SELECTION,
}
