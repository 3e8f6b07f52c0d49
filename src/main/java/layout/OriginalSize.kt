package layout

/**
 * A child's layout size and minimum size as they were when it was added to its parent.
 */
data class OriginalSize(
    val width: Int,
    val height: Int,
    val minWidth: Int,
    val minHeight: Int,
)
