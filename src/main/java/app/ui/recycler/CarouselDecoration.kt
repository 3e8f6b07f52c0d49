/*
 * Sets item spacing and draws dividers for a RecyclerView in one of two modes fixed by the
 * constructor. The config constructor selects mode 0, where getItemOffsets reads the
 * CarouselConfig layoutType to add no spacing, divider gaps, or grid gaps with edge padding, and
 * onDrawOver fills dividers in config.color. The no-argument constructor selects mode 1, which
 * keeps the default offsets and draws keyline lines over a CarouselLayoutManager. Each override
 * casts the data field by mode.
 */
package app.ui.recycler

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.carousel.CarouselLayoutManager
import com.pelnetec.talnenia.R
import androidx.core.graphics.ColorUtils
import java.util.ArrayList
import java.util.Collections

/**
 * Mode 0 spaces and divides items from a [CarouselConfig]; mode 1 draws carousel keyline debug lines.
 */
class CarouselDecoration : RecyclerView.ItemDecoration {

    /**
     * Holds the CarouselConfig in mode 0 and an unmodifiable list in mode 1; the casts in both
     * overrides depend on this pairing.
     */
    val data: Any
    /**
     * Shared by both draw paths; mode 1 rewrites its stroke width and color on every onDrawOver.
     */
    val paint: Paint
    val mode: Int

    constructor() : super() {
        mode = 1
        paint = Paint()
        data = Collections.unmodifiableList(ArrayList<Any?>())
        paint.strokeWidth = 5f
        paint.color = Color.MAGENTA
    }

    constructor(config: CarouselConfig) : super() {
        mode = 0
        data = config
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = config.color
        paint.style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (mode == 0) {
            val config = data as CarouselConfig
            if (config.layoutType == 0) {
                return
            }
            val pos = parent.getChildAdapterPosition(view)
            // An adapter must be attached here or the !! throws; with one item or none, no spacing
            // is added.
            val count = parent.adapter!!.itemCount
            if (count <= 1) {
                return
            }
            if (config.layoutType == 1) {
                // Each gap is split between two neighbours and rounded up: dividerWidth 5 gives 3
                // per side, so adjacent items end up 6 apart.
                val spacingHalf = (config.dividerWidth + 1) / 2
                when (config.orientation) {
                    RecyclerView.VERTICAL -> if (count > 1) {
                        // The first item gets no leading space and the last none trailing, so
                        // spacing appears only between items.
                        when (pos) {
                            0 -> {
                                outRect.left = 0
                                outRect.right = spacingHalf
                            }
                            count - 1 -> {
                                outRect.left = spacingHalf
                                outRect.right = 0
                            }
                            else -> {
                                outRect.right = spacingHalf
                                outRect.left = spacingHalf
                            }
                        }
                    }
                    RecyclerView.HORIZONTAL -> if (count > 0) {
                        when (pos) {
                            0 -> {
                                outRect.top = 0
                                outRect.bottom = spacingHalf
                            }
                            count - 1 -> {
                                outRect.top = spacingHalf
                                outRect.bottom = 0
                            }
                            else -> {
                                outRect.top = spacingHalf
                                outRect.bottom = spacingHalf
                            }
                        }
                    }
                }
            } else if (config.layoutType == 2) {
                val row = config.spanCount
                // col is the number of items in the last row: spanCount 3 with 7 items gives 1,
                // and with 6 items gives 0, which is raised to a full row of 3.
                var col = count % row
                if (col == 0) {
                    col = row
                }
                val paddingStart = config.startPadding
                val spacingHalf = (config.gridSpacing + 1) / 2
                val paddingEnd = config.endPadding
                // For the two standard orientations, only the first and last items get the start
                // and end padding; every other item gets half a gap on each side.
                when (config.orientation) {
                    RecyclerView.VERTICAL -> if (pos == 0) {
                        outRect.left = paddingStart
                        outRect.right = spacingHalf
                    } else if (pos == count - 1) {
                        outRect.right = paddingEnd
                        outRect.left = spacingHalf
                    } else {
                        outRect.left = spacingHalf
                        outRect.right = spacingHalf
                    }
                    RecyclerView.HORIZONTAL -> if (pos == 0) {
                        outRect.top = paddingStart
                        outRect.bottom = spacingHalf
                    } else if (pos == count - 1) {
                        outRect.top = spacingHalf
                        outRect.bottom = paddingEnd
                    } else {
                        outRect.top = spacingHalf
                        outRect.bottom = spacingHalf
                    }
                    // For orientation values 2 and 4, the row position sets top and bottom spacing
                    // and the column position sets side spacing: with spanCount 3, positions 0, 3
                    // and 6 get only right spacing and 2 and 5 only left.
                    2, 4 -> {
                        if (pos < row) {
                            outRect.top = paddingStart
                            outRect.bottom = spacingHalf
                        } else if (count - pos <= col) {
                            outRect.bottom = paddingEnd
                            outRect.top = spacingHalf
                        } else {
                            outRect.top = spacingHalf
                            outRect.bottom = spacingHalf
                        }
                        if (pos % row == 0) {
                            outRect.right = spacingHalf
                        } else if ((pos + 1) % row == 0) {
                            outRect.left = spacingHalf
                        } else {
                            outRect.left = spacingHalf
                            outRect.right = spacingHalf
                        }
                    }
                    // Orientation values 3 and 5 swap the axes of the 2 and 4 case: the row
                    // position sets left and right, and the column position sets top and bottom.
                    3, 5 -> {
                        if (pos < row) {
                            outRect.left = paddingStart
                            outRect.right = spacingHalf
                        } else if (count - pos <= col) {
                            outRect.right = paddingEnd
                            outRect.left = spacingHalf
                        } else {
                            outRect.left = spacingHalf
                            outRect.right = spacingHalf
                        }
                        if (pos % row == 0) {
                            outRect.bottom = spacingHalf
                        } else if ((pos + 1) % row == 0) {
                            outRect.top = spacingHalf
                        } else {
                            outRect.top = spacingHalf
                            outRect.bottom = spacingHalf
                        }
                    }
                }
            }
            // Mode 0 returns without calling super, so only the sides set above change.
            return
        }
        super.getItemOffsets(outRect, view, parent, state)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mode == 0) {
            val config = data as CarouselConfig
            // Only the divider layout draws anything in mode 0; other layout types rely on offsets
            // alone.
            if (config.layoutType == 1) {
                val orientation = config.orientation
                // The bounds are the parent's padded area shrunk further by the config insets;
                // vertical dividers span top to bottom, horizontal ones left to right.
                val left = parent.paddingLeft + config.insetLeft
                val right = parent.width - parent.paddingRight - config.insetRight
                val top = parent.paddingTop + config.insetTop
                val bottom = parent.height - parent.paddingBottom - config.insetBottom
                // Each divider starts at the child's edge and is dividerWidth thick, inside the
                // gap getItemOffsets reserves. With child.right 200 and dividerWidth 2, it covers
                // x 200..202.
                val spacingHalf = 0
                // Only attached children are walked, so a divider is drawn after each visible
                // item, the last visible one included.
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    when (orientation) {
                        RecyclerView.VERTICAL -> {
                            c.drawRect(
                                (child.right + spacingHalf).toFloat(),
                                top.toFloat(),
                                (child.right + spacingHalf + config.dividerWidth).toFloat(),
                                bottom.toFloat(),
                                paint
                            )
                        }
                        RecyclerView.HORIZONTAL -> {
                            c.drawRect(
                                left.toFloat(),
                                (child.bottom + spacingHalf).toFloat(),
                                right.toFloat(),
                                (child.bottom + spacingHalf + config.dividerWidth).toFloat(),
                                paint
                            )
                        }
                    }
                }
            }
            return
        }
        super.onDrawOver(c, parent, state)
        // Mode 1 takes its stroke width from the Material carousel debug keyline dimension each
        // time it draws.
        val width =
            parent.resources.getDimension(R.dimen.m3_carousel_debug_keyline_width)
        paint.strokeWidth = width
        val carouselItems = data as List<*>
        // One line is drawn per element of data, always at x 0 or y 0, whatever the element.
        for (item in carouselItems) {
            // A blend ratio of 0 returns the first color, so every line is magenta.
            paint.color = ColorUtils.blendARGB(
                Color.MAGENTA,
                Color.BLUE,
                0.0f
            )
            // The layout manager must be a CarouselLayoutManager or this cast throws; a horizontal
            // carousel gets a vertical line inside the top and bottom padding, a vertical one a
            // horizontal line inside the side padding.
            if ((parent.layoutManager as CarouselLayoutManager).isHorizontal) {
                c.drawLine(
                    0.0f,
                    parent.paddingTop.toFloat(),
                    0.0f,
                    (parent.height - parent.paddingBottom).toFloat(),
                    paint
                )
            } else {
                c.drawLine(
                    parent.paddingLeft.toFloat(),
                    0.0f,
                    (parent.width - parent.paddingRight).toFloat(),
                    0.0f,
                    paint
                )
            }
        }
    }
}
