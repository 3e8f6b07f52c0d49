/*
 * Draws a selection overlay made of filled selection rectangles plus start and end handles, each a
 * stem with a dot. A down on a handle starts a drag that is reported through the begin, move and
 * end callbacks. A down elsewhere that ends in an uncancelled up becomes a click, reported as an
 * outside tap. draggedHandle and pendingTap carry this state from down to up, and reset clears it
 * and hides the view.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

class SelectionHandleView(
    activity: ReadiumReaderActivity
) : View(activity, null) {
    /**
     * The drag callbacks receive the moving handle and the touch point in this view's coordinates.
     */
    var onHandleDragBegan: ((ScrollEdge, Point2) -> Unit)? = null
    var onHandleDragMoved: ((ScrollEdge, Point2) -> Unit)? = null
    var onHandleDragEnded: ((ScrollEdge) -> Unit)? = null
    var onOutsideTap: (() -> Unit)? = null
    var selectionFillColor: Int
        get() = selectionPaint.color
        set(value) {
            selectionPaint.color = value
            invalidate()
        }

    val density: Float = resources.displayMetrics.density

    private val selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }


    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resolveAccentColor()
        style = Paint.Style.FILL
    }


    private val selectionPath = Path()

    /**
     * These rectangles are filled as the selection; any with zero or negative width or height is
     * skipped when drawing.
     */
    private var handles: List<SelectionCssRect> = emptyList()
    private var startHandle: SelectionCssRect = SelectionCssRect.EMPTY
    private var endHandle: SelectionCssRect = SelectionCssRect.EMPTY
    /**
     * Non-null only from a down on a handle until the next up or cancel.
     */
    private var draggedHandle: ScrollEdge? = null
    /**
     * Set by a down that misses both handles; it becomes a click only on an up.
     */
    private var pendingTap: Boolean = false

    init {
        visibility = GONE
        isClickable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun reset() {
        handles = emptyList()
        startHandle = SelectionCssRect.EMPTY
        endHandle = SelectionCssRect.EMPTY
        draggedHandle = null
        pendingTap = false
        visibility = GONE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        selectionPath.rewind()
        handles.forEach { rect ->
            if (rect.width <= 0f || rect.height <= 0f) return@forEach
            selectionPath.addRect(
                RectF(
                    rect.x,
                    rect.y,
                    rect.x + rect.width.coerceAtLeast(0f),
                    rect.y + rect.height.coerceAtLeast(0f)
                ),
                Path.Direction.CW
            )
        }
        canvas.drawPath(selectionPath, selectionPaint)
        drawHandle(canvas, startHandle, isEnd = false)
        drawHandle(canvas, endHandle, isEnd = true)
    }

    /**
     * Returns true for every action, so this view keeps the whole gesture once it receives the
     * down.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val point = Point2(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pendingTap = false
                val edge = findHandleAt(point)
                draggedHandle = edge
                if (edge == null) {
                    pendingTap = true
                    return true
                }
                // Stops the parent from intercepting, so a scrolling container cannot take over
                // the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                onHandleDragBegan?.invoke(edge, point)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val edge = draggedHandle ?: return true
                onHandleDragMoved?.invoke(edge, point)
                return true
            }
            MotionEvent.ACTION_UP -> {
                endDrag(cancelled = false)
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                endDrag(cancelled = true)
                return true
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        onOutsideTap?.invoke()
        return true
    }

    private fun drawHandle(canvas: Canvas, rect: SelectionCssRect, isEnd: Boolean) {
        // Skips handles that have no height or lie wholly outside the view's bounds.
        if (rect.height <= 0f || rect.x + rect.width < 0f || rect.x > width ||
            rect.y + rect.height < 0f || rect.y > height
        ) {
            return
        }
        val centerX = rect.x + rect.width / 2f
        val stemWidth = 2f * density
        canvas.drawRect(
            centerX - stemWidth / 2f,
            rect.y,
            centerX + stemWidth / 2f,
            rect.y + rect.height,
            handlePaint
        )
        val radius = 5f * density
        // With density 2 the radius is 10. A start rect at y 100 puts the dot centre at 92,
        // spanning 82 to 102, so it overlaps the stem by 2. An end rect at y 100 with height 40
        // puts it at 148.
        val circleY = if (isEnd) {
            rect.y + rect.height - density + radius
        } else {
            rect.y - 2f * radius + density + radius
        }
        canvas.drawCircle(centerX, circleY, radius, handlePaint)
    }

    private fun endDrag(cancelled: Boolean) {
        val edge = draggedHandle
        draggedHandle = null
        // Released even on cancel, so the parent regains normal interception.
        parent?.requestDisallowInterceptTouchEvent(false)
        if (edge != null) {
            onHandleDragEnded?.invoke(edge)
        } else if (pendingTap && !cancelled) {
            performClick()
        }
        pendingTap = false
    }

    /**
     * The point may fall in both caret boxes; then the handle at the smaller squared distance
     * wins. On a tie START wins, because minByOrNull keeps the first minimum. Null means neither
     * box was hit.
     */
    private fun findHandleAt(point: Point2): ScrollEdge? {
        val input = HitInput(point, startHandle, endHandle, density)
        val candidates = buildList<Pair<ScrollEdge, Float>> {
            if (ReaderSupport.containsPoint(ReaderSupport.computeCaretBox(startHandle, density), point)) {
                add(ScrollEdge.START to ReaderSupport.squaredDistanceToHandle(input, endHandle = false))
            }
            if (ReaderSupport.containsPoint(ReaderSupport.computeCaretBox(endHandle, density), point)) {
                add(ScrollEdge.END to ReaderSupport.squaredDistanceToHandle(input, endHandle = true))
            }
        }
        val winner = candidates.minByOrNull { it.second }?.first
        return winner
    }

    private fun resolveAccentColor(): Int {
        val value = TypedValue()
        val found = context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)
        if (!found) return 0xFF007AFF.toInt()
        // A resource id means a colour resource; otherwise the attribute holds the colour value
        // directly.
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
