/*
 * Holds a trial flag and an optional progress percent; shouldShowBadge is true when either is set.
 */
package app.shelf

/**
 * Badge显示状态
 */
internal data class BadgeState(
    val showTrial: Boolean,
    val progressPercent: Int?
) {
    fun shouldShowBadge(): Boolean = showTrial || progressPercent != null
}
