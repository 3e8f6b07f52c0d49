/*
 * Holds a selection's start and end anchors and whether the handles crossed.
 */
package app.callbacks

data class Selection(
    val start: AnchorInfo,
    val end: AnchorInfo,
    val handlesCrossed: Boolean,
)
