package app.ui.recycler

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.store.ProductActivityNavigator
import com.ralterix.lib.widget.view.TabLinearLayout
import com.pelnetec.talnenia.entity.store.ActivityEntity

/**
 * One listener serves click actions chosen by mode (0 and 1 here; modes 2 and 3+ moved to
 * ActionClickListenerPending.kt). target and extra are cast per mode, so
 * mismatched arguments throw ClassCastException on click.
 */
class ActionClickListener : View.OnClickListener {

    val index: Int
    val target: Any
    val extra: Any
    val mode: Int

    constructor(target: Any, index: Int, extra: Any, mode: Int) {
        this.mode = mode
        this.target = target
        this.index = index
        this.extra = extra
    }

    /**
     * Same fields with extra and index in swapped order. Overload resolution depends on which
     * argument is the Int.
     */
    constructor(target: Any, extra: Any, index: Int, mode: Int) {
        this.mode = mode
        this.target = target
        this.extra = extra
        this.index = index
    }

    override fun onClick(view: View?) {
        if (mode == 0) {
            val viewPager = target as ViewPager
            val tab = extra as TabLinearLayout
            viewPager.currentItem = index
            // Redraws the tab strip so it reflects the newly selected page.
            tab.invalidate()
        } else if (mode == 1) {
            (target as ProductActivityNavigator).navigateToActivity((extra as ActivityEntity).activityId, index)
        } else {
            throw IllegalArgumentException("Unknown ActionClickListener mode: $mode")
        }
    }
}
