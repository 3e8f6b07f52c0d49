package app.ui.recycler

import android.graphics.Color

/**
 * Spacing and divider settings for [CarouselDecoration], filled in by CustomRecyclerView.
 *
 * separatorType 0 adds nothing, 1 spaces the items and draws dividers, 2 spaces a grid with
 * start and end paddings. layoutStyle is CustomRecyclerView's layout style (0 vertical list, 1
 * horizontal list, 2/3 grids, 4/5 staggered grids).
 */
class CarouselConfig {
    var spanCount = 1
    var separatorType = 0
    var separatorColor = Color.LTGRAY
    var layoutStyle = 0
    var separatorWidth = 0
    var headerWidth = 0
    var headerHeight = 0
    var footerWidth = 0
    var paddingLeft = 0
    var paddingTop = 0
    var paddingRight = 0
    var paddingBottom = 0

    // The names that CarouselDecoration reads the same settings by.
    val layoutType: Int get() = separatorType
    val orientation: Int get() = layoutStyle
    val color: Int get() = separatorColor
    val dividerWidth: Int get() = separatorWidth
    val gridSpacing: Int get() = separatorWidth
    val startPadding: Int get() = headerWidth
    val endPadding: Int get() = footerWidth
    val insetLeft: Int get() = paddingLeft
    val insetTop: Int get() = paddingTop
    val insetRight: Int get() = paddingRight
    val insetBottom: Int get() = paddingBottom
}
