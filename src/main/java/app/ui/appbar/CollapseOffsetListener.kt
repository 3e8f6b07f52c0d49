package app.ui.appbar

import android.view.KeyEvent
import app.util7.CssEscaper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import app.ui.appbar.f_2

class CollapseOffsetListener(target: KeyEvent.Callback, mode: Int) : AppBarLayout.OnOffsetChangedListener {

    val target: KeyEvent.Callback
    val mode: Int

    init {
        this.mode = mode
        this.target = target
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        when {
            mode == 1 -> {
                // verticalOffset is 0 when fully expanded and negative while collapsing, so its
                // absolute value is the collapsed distance.
                val distFromTop = Math.abs(verticalOffset).toFloat()
                val activity = target as AuthorDetailActivity
                // Fraction of the collapsible range. Layout 600, toolbar 150 and offset -225 give
                // 0.5, so toolbar alpha is 0.5 and filter alpha is 0.5. Equal heights make the
                // divisor zero.
                val totalDist =
                    distFromTop / (activity.collapsingToolbarLayout.height - activity.collapsingToolBar.height)
                activity.collapsingToolBar.alpha = totalDist
                activity.filterContainerLayout.alpha = 1.0f - totalDist
                // 8 is View.GONE and 0 is View.VISIBLE, so the toolbar is removed only at full
                // expansion.
                activity.collapsingToolBar.visibility = if (totalDist == 0f) 8 else 0
            }
            // Any mode other than 0 and 1 expects a NewBookListActivity.
            mode != 0 -> {
                val distFromTop = Math.abs(verticalOffset).toFloat()
                val activity = target as NewBookListActivity
                val totalDist =
                    distFromTop / (activity.collapsingToolbarLayout.height - activity.collapsingToolBar.height)
                activity.collapsingToolBar.alpha = totalDist
                activity.filterContainerLayout.alpha = 1.0f - totalDist
                activity.collapsingToolBar.visibility = if (totalDist == 0f) 8 else 0
            }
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
        }
    }
}
