package app.swipeback

import android.os.Build
import app.helper.DispatchHolder2
import com.ralterix.lib.swipeBack.SwipeBackLayout

/**
 * Makes the activity translucent when a swipe-back starts at the edge, so the screen below shows
 * through while the content is dragged away.
 */
class SwipeBackListener(val helper: DispatchHolder2<*>) : SwipeBackLayout.SwipeListener {

    override fun onScrollStateChange(state: Int, scrollPercent: Float) = Unit

    override fun onEdgeTouch(edgeFlag: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            helper.first.setTranslucent(true)
        }
    }

    override fun onScrollOverThreshold() = Unit
}
