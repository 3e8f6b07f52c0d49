package app.ui.appbar

import app.util7.CssEscaper
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.ui.appbar.f_2

/** The mode-0 branch of CollapseOffsetListener.onOffsetChanged, which nothing in the app builds (AuthorDetailActivity
 * passes 1, NewBookListActivity 2); moved out unchanged: it is a copy of Material's CollapsingToolbarLayout offset
 * listener and needs its internals (B, E, d(), l, m, f_2 layout params). */
private class CollapseOffsetListenerPending {
    // when (mode) { ...
                else -> {
                    val toolbarLayout = target as CollapsingToolbarLayout
                    toolbarLayout.B = verticalOffset
                    val insets = toolbarLayout.E
                    val wms = if (insets != null) {
                        insets.d()
                    } else {
                        0
                    }
                    val length = toolbarLayout.childCount
                    for (i in 0 until length) {
                        val child = toolbarLayout.getChildAt(i)
                        val mlv = child.layoutParams as f_2
                        val mut = CollapsingToolbarLayout.b(child)
                        val scrollEffectOffset = mlv.a
                        if (scrollEffectOffset == 1) {
                            val mut2 = CollapsingToolbarLayout.b(child)
                            val scrollEffectOffset2 = child.layoutParams as f_2
                            // Keeps the child's offset between 0 and the layout height minus its
                            // height, bottom margin and mut2.b.
                            mut.b(CssEscaper.clamp(-verticalOffset, 0, toolbarLayout.height - mut2.b - child.height - scrollEffectOffset2.bottomMargin))
                        } else if (scrollEffectOffset == 2) {
                            // Moves by the offset times mlv.b: offset -100 with 0.5 gives 50.
                            mut.b(Math.round(-verticalOffset * mlv.b))
                        }
                    }
                    toolbarLayout.d()
                    if (toolbarLayout.s != null && wms > 0) {
                        toolbarLayout.postInvalidateOnAnimation()
                    }
                    // Collapsible distance excluding minimumHeight and wms. Height 500, minimum 100
                    // and wms 50 give 350, so offset -175 yields 0.5.
                    val offsetDelta = toolbarLayout.height - toolbarLayout.minimumHeight - wms
                    val scrollOffset = toolbarLayout.height - toolbarLayout.scrimVisibleHeightTrigger
                    val currentOffsetY = offsetDelta + toolbarLayout.B
                    val d = Math.abs(verticalOffset).toFloat()
                    val distFromTop = offsetDelta.toFloat()
                    val totalDist = d / distFromTop
                    val distToTop = scrollOffset.toFloat() / distFromTop
                    // The start fraction is capped at 1. l and m always receive identical values.
                    toolbarLayout.l.setFadeModeStartFraction(Math.min(1.0f, distToTop))
                    toolbarLayout.l.setCurrentOffsetY(currentOffsetY)
                    toolbarLayout.l.setExpansionFraction(totalDist)
                    toolbarLayout.m.setFadeModeStartFraction(Math.min(1.0f, distToTop))
                    toolbarLayout.m.setCurrentOffsetY(currentOffsetY)
                    toolbarLayout.m.setExpansionFraction(totalDist)
                }
    // }
}
