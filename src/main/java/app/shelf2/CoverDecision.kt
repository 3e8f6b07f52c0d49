package app.shelf2

/**
 * How a shelf folder gets its cover: the kind of cover to show, and whether the cover view's
 * tint, background and margin are reset before it is shown.
 */
data class CoverDecision(val type: FolderCoverType, val resetCover: Boolean)
