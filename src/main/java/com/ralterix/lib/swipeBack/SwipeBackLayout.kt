/*
 * Touches go to a ViewDragHelper whose DragCallback captures the moved decor child only when the
 * touch begins at the left edge. Each position change is stored in contentLeft, which onLayout
 * reapplies, and in scrollPercent, which drives the listeners and the release decision. After
 * release, computeScroll runs the settle animation, and progress reaching 1 finishes the activity.
 */
package com.ralterix.lib.swipeBack

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * Swipe-back container: attached to an activity it holds the activity's content, which the user
 * can drag from the left edge to the right; released past [scrollThreshold] of the width, the
 * content slides out and the activity finishes.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Told of drags: their state and progress, the edge touch, and passing the threshold. */
    interface SwipeListener {
        /**
         * state is a ViewDragHelper state such as STATE_DRAGGING or STATE_SETTLING, and
         * scrollPercent is the progress from 0 to 1 at that change.
         */
        fun onScrollStateChange(state: Int, scrollPercent: Float)
        fun onEdgeTouch(edgeFlag: Int)
        fun onScrollOverThreshold()
    }

    var listeners: MutableList<SwipeListener>? = null

    /** Fraction of the width past which a released drag closes the activity. */
    var scrollThreshold = 0.3f

    private var enabled = true
    private var activity: Activity? = null
    private var contentView: View? = null
    /**
     * The content's offset over its width, kept within 0 to 1 by the clamp: 150 px on a 600 px
     * wide view gives 0.25.
     */
    private var scrollPercent = 0f
    /**
     * Lets onLayout place the content at the dragged offset, so a layout pass mid-drag does not
     * snap it back to 0.
     */
    private var contentLeft = 0
    private var overThreshold = false

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, DragCallback()).apply {
        setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT)
    }

    fun setEnableGesture(enable: Boolean) {
        enabled = enable
    }

    /** Moves [activity]'s decor content into this layout and puts this layout in the decor. */
    fun attachToActivity(activity: Activity) {
        this.activity = activity
        // The moved content gets the theme's windowBackground, because SwipeBackHelper clears the
        // window and decor backgrounds; 0 means the theme sets none.
        val styled = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        val background = styled.getResourceId(0, 0)
        styled.recycle()
        val decor = activity.window.decorView as ViewGroup
        val decorChild = decor.getChildAt(0)
        if (background != 0) decorChild.setBackgroundResource(background)
        // The child must leave the decor first, because addView rejects a view that still has a
        // parent.
        decor.removeView(decorChild)
        addView(decorChild)
        contentView = decorChild
        decor.addView(this)
    }

    /**
     * A drag helper ArrayIndexOutOfBoundsException here means no interception, leaving the gesture
     * to the children.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!enabled || contentView == null) return false
        return try {
            dragHelper.shouldInterceptTouchEvent(event)
        } catch (e: ArrayIndexOutOfBoundsException) {
            false
        }
    }

    /**
     * Returning true keeps the rest of the gesture coming here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enabled || contentView == null) return false
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        contentView?.let { it.layout(contentLeft, 0, contentLeft + it.measuredWidth, it.measuredHeight) }
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            val edgeTouched = dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)
            if (edgeTouched) {
                overThreshold = true
                listeners?.forEach { it.onEdgeTouch(ViewDragHelper.EDGE_LEFT) }
            }
            return child === contentView && edgeTouched
        }

        override fun getViewHorizontalDragRange(child: View): Int = 1

        /**
         * On a 600 px wide view, a left of -20 becomes 0 and 700 becomes 600.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(0, child.width)

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            contentLeft = left
            scrollPercent = if (changedView.width == 0) 0f else left.toFloat() / changedView.width
            // The threshold is reported once per drag, when the progress first reaches it.
            if (scrollPercent < scrollThreshold && !overThreshold) overThreshold = true
            // Only a finger drag reports. With threshold 0.3 on 600 px, moving from 170 to 190 px
            // rearms at 0.283 and then reports once at 0.317.
            if (overThreshold && scrollPercent >= scrollThreshold &&
                dragHelper.viewDragState == ViewDragHelper.STATE_DRAGGING
            ) {
                overThreshold = false
                listeners?.forEach { it.onScrollOverThreshold() }
            }
            if (scrollPercent >= 1f) {
                activity?.let { if (!it.isFinishing) it.finish() }
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Any rightward fling closes and any leftward one returns. Without speed, 0.35 over
            // 0.3 closes, but exactly 0.3 does not.
            val close = xvel > 0 || (xvel == 0f && scrollPercent > scrollThreshold)
            // This only starts the settle; invalidate gets computeScroll to move it frame by
            // frame.
            dragHelper.settleCapturedViewAt(if (close) releasedChild.width else 0, 0)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            listeners?.forEach { it.onScrollStateChange(state, scrollPercent) }
        }
    }
}
