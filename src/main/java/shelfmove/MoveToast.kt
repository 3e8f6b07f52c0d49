package shelfmove

/** Which toast follows a move to a folder. */
enum class MoveToast {
    SHOW_CREATED,
    SHOW_MOVED,
    NONE,
}
