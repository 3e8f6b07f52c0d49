package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs
import kotlin.math.max

/**
 * A list row whose main view (the last child) slides towards the start edge to reveal the
 * secondary view (the first child, e.g. a delete button) that lies under it at the end edge.
 * The row opens when dragged past half of the secondary view's width or flung, and otherwise
 * settles back closed. The swipe-reveal-layout library that the layouts name is not served, so
 * the app's rows are backed by this class.
 */
open class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewGroup(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout?)

        fun onOpened(view: SwipeRevealLayout?)

        /** [slideOffset] runs from 0 (closed) to 1 (fully open). */
        fun onSlide(view: SwipeRevealLayout?, slideOffset: Float)
    }

    private var mainView: View? = null
    private var secondaryView: View? = null
    private var swipeListener: SwipeListener? = null
    private var dragLocked = false
    private var opened = false
    private val minFlingVelocity = 300 * resources.displayMetrics.density
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    val isOpened: Boolean
        get() = opened

    val isClosed: Boolean
        get() = !opened

    val isDragLocked: Boolean
        get() = dragLocked

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    /** While locked, the row can't be dragged; open and close still work. */
    fun setLockDrag(lock: Boolean) {
        dragLocked = lock
    }

    fun open(animation: Boolean) {
        moveTo(true, animation)
    }

    fun close(animation: Boolean) {
        moveTo(false, animation)
    }

    private fun moveTo(open: Boolean, animation: Boolean) {
        val main = mainView
        val target = if (open) openLeft() else closedLeft()
        if (animation && main != null && main.width > 0) {
            if (dragHelper.smoothSlideViewTo(main, target, main.top)) {
                postInvalidateOnAnimation()
            } else {
                opened = open
            }
        } else {
            // Without animation the row jumps there at once and no listener is told, like a
            // row that is bound already open or closed.
            dragHelper.abort()
            opened = open
            if (main != null && main.width > 0) {
                main.offsetLeftAndRight(target - main.left)
                invalidate()
            }
        }
    }

    private fun closedLeft(): Int = paddingLeft

    private fun openLeft(): Int = paddingLeft - (secondaryView?.width ?: 0)

    private fun findChildren() {
        secondaryView = if (childCount >= 2) getChildAt(0) else null
        mainView = if (childCount > 0) getChildAt(childCount - 1) else null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findChildren()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        findChildren()
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        findChildren()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = 0
        var maxHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            maxWidth = max(maxWidth, child.measuredWidth)
            maxHeight = max(maxHeight, child.measuredHeight)
        }
        val width = resolveSize(maxWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(maxHeight + paddingTop + paddingBottom, heightMeasureSpec)
        // Children that ask to fill the row take the row's inner size once that is known.
        val innerWidth = max(0, width - paddingLeft - paddingRight)
        val innerHeight = max(0, height - paddingTop - paddingBottom)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams ?: continue
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                val childWidth = if (lp.width == LayoutParams.MATCH_PARENT) innerWidth else child.measuredWidth
                val childHeight = if (lp.height == LayoutParams.MATCH_PARENT) innerHeight else child.measuredHeight
                child.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY),
                )
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val top = paddingTop
        val right = r - l - paddingRight
        secondaryView?.let {
            it.layout(right - it.measuredWidth, top, right, top + it.measuredHeight)
        }
        mainView?.let {
            // A layout pass during a drag or settle keeps the main view where it is now.
            val left = when {
                dragHelper.viewDragState != ViewDragHelper.STATE_IDLE && it.width > 0 -> it.left
                opened -> paddingLeft - (secondaryView?.measuredWidth ?: 0)
                else -> paddingLeft
            }
            it.layout(left, top, left + it.measuredWidth, top + it.measuredHeight)
        }
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dragLocked) {
            return super.onInterceptTouchEvent(ev)
        }
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragLocked) {
            return super.onTouchEvent(event)
        }
        dragHelper.processTouchEvent(event)
        return true
    }

    private inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            !dragLocked && child === mainView && (secondaryView?.width ?: 0) > 0

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            // The list must not take the gesture over once the row is being dragged sideways.
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        override fun getViewHorizontalDragRange(child: View): Int = secondaryView?.width ?: 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(openLeft(), closedLeft())

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val range = secondaryView?.width ?: 0
            val open = when {
                abs(xvel) >= minFlingVelocity -> xvel < 0
                else -> closedLeft() - releasedChild.left > range / 2
            }
            dragHelper.settleCapturedViewAt(if (open) openLeft() else closedLeft(), releasedChild.top)
            postInvalidateOnAnimation()
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val range = secondaryView?.width ?: 0
            if (range > 0) {
                swipeListener?.onSlide(this@SwipeRevealLayout, (closedLeft() - left).toFloat() / range)
            }
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state != ViewDragHelper.STATE_IDLE) return
            val main = mainView ?: return
            val nowOpen = main.left == openLeft() && main.left != closedLeft()
            if (nowOpen != opened) {
                opened = nowOpen
                if (nowOpen) {
                    swipeListener?.onOpened(this@SwipeRevealLayout)
                } else {
                    swipeListener?.onClosed(this@SwipeRevealLayout)
                }
            }
        }
    }
}
