package shared

/**
 * Pager state of a store banner row: the page shown ([currentPosition], null when the banner has
 * no pages or the position is not tracked) and whether auto-looping is on or paused.
 */
class BannerState(var currentPosition: Int?) {
    var autoLoop: Boolean = false
    var paused: Boolean = false
}
