package shelfmove

/** What the user decided in the move-to-folder dialog. */
enum class MoveDecision {
    CANCELED,
    CONFIRMED_MOVE,
    CONFIRMED_REMOVE_FROM_CURRENT,
}
