/*
 * Extends SwipeRevealItem to record each child's layout width, height and minimum sizes when the
 * child is added. Before every measure pass it puts back MATCH_PARENT dimensions and minimum sizes
 * that have changed since then. originalSizes, keyed by child view, is filled in onViewAdded and
 * emptied in onViewRemoved, so only current children are tracked.
 */
package com.pelnetec.talnenia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import java.util.HashMap
import layout.OriginalSize
import swipe.SwipeRevealItem

class AdaptiveSwipeRevealLayout
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : SwipeRevealItem(context, attrs) {
        // Holds one entry per child that had layout params when it was added.
        private val originalSizes = HashMap<View, OriginalSize?>()

        override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ) {
            // Example: a child added with MATCH_PARENT width that was later set to 300 px goes
            // back to MATCH_PARENT and is marked for layout; an original WRAP_CONTENT is never
            // restored, and a restored minimum size alone does not force layout.
            for (i in 0..<childCount) {
                val child = getChildAt(i)
                val params = originalSizes[child]
                if (params != null) {
                    val childParams = child.layoutParams
                    if (childParams != null) {
                        var changed = false
                        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT && childParams.width != params.width) {
                            childParams.width = params.width
                            changed = true
                        }
                        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && childParams.height != params.height) {
                            childParams.height = params.height
                            changed = true
                        }
                        if (child.minimumWidth != params.minWidth) {
                            child.setMinimumWidth(params.minWidth)
                        }
                        if (child.minimumHeight != params.minHeight) {
                            child.setMinimumHeight(params.minHeight)
                        }
                        if (changed) {
                            child.forceLayout()
                        }
                    }
                }
            }

            // Measures only after restoring, so the parent sees the original sizes.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        override fun onViewAdded(child: View) {
            super.onViewAdded(child)
            // A child added without layout params is not recorded and is never restored.
            val lp = child.layoutParams ?: return
            originalSizes[child] =
                OriginalSize(lp.width, lp.height, child.minimumWidth, child.minimumHeight)
        }

        override fun onViewRemoved(child: View) {
            super.onViewRemoved(child)
            originalSizes.remove(child)
        }
    }
