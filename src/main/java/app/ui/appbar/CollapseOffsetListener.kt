/*
 * Fades a collapsing header as an AppBarLayout scrolls: each offset change becomes a collapse
 * fraction that fades the title toolbar in and the filter container out on the activity passed as
 * target. The mode picks which activity type target is cast to, so the two must match or the cast
 * throws.
 */
package app.ui.appbar

import android.view.KeyEvent
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import com.pelnetec.talnenia.ui.store.NewBookListActivity

class CollapseOffsetListener(target: KeyEvent.Callback, mode: Int) : AppBarLayout.OnOffsetChangedListener {

    val target: KeyEvent.Callback
    val mode: Int

    init {
        this.mode = mode
        this.target = target
    }

    /**
     * Mode 1 casts target to AuthorDetailActivity, any other nonzero mode casts it to
     * NewBookListActivity, and mode 0 throws.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        when {
            mode == 1 -> {
                val distFromTop = Math.abs(verticalOffset).toFloat()
                val activity = target as AuthorDetailActivity
                // The fraction is scroll distance over the collapsible height: with a 300 px
                // layout, a 100 px title toolbar and offset -100, it is 100 / 200 = 0.5, so both
                // views sit at half alpha.
                val totalDist =
                    distFromTop / (activity.collapsingToolbarLayout.height - activity.collapsingTitleToolbar.height)
                activity.collapsingTitleToolbar.alpha = totalDist
                activity.filterContainerLayout.alpha = 1.0f - totalDist
                // The toolbar is removed only at full expansion.
                activity.collapsingTitleToolbar.visibility = if (totalDist == 0f) View.GONE else View.VISIBLE
            }
            mode != 0 -> {
                val distFromTop = Math.abs(verticalOffset).toFloat()
                val activity = target as NewBookListActivity
                val totalDist =
                    distFromTop / (activity.collapsingToolbarLayout.height - activity.collapsingTitleToolbar.height)
                activity.collapsingTitleToolbar.alpha = totalDist
                activity.filterContainerLayout.alpha = 1.0f - totalDist
                activity.collapsingTitleToolbar.visibility = if (totalDist == 0f) View.GONE else View.VISIBLE
            }
            else -> throw IllegalArgumentException("Unsupported CollapseOffsetListener mode: $mode")
        }
    }
}
