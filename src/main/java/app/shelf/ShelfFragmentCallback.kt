package app.shelf

import android.view.View
import androidx.compose.ui.geometry.Rect as PositionResult

internal class ShelfFragmentCallback(
    private val kind: Int,
    private val fragment: HomeBookShelfFragment,
) : Function1<Any?, Any> {
    /**
     * The argument type depends on kind: ShelfFilter for 0, PositionResult for 1, BookRecord
     * otherwise. A mismatch throws ClassCastException. Kind 1 is the one the app builds (kinds 0
     * and the rest are in ShelfFragmentCallbackPending).
     */
    override fun invoke(p1: Any?): Any {
        when (kind) {
            1 -> {
                var rect = p1 as PositionResult
                val extraState = fragment.onboardingAnchorBounds
                // Translate the rect into the coordinates of the activity's content view.
                val activity = fragment.activity
                if (activity != null) {
                    val contentView = activity.findViewById<View?>(android.R.id.content)
                    if (contentView != null) {
                        val location = IntArray(2)
                        contentView.getLocationInWindow(location)
                        // Example: content view at window (0, 80) with top padding 24 gives dy =
                        // 104, so a rect top of 300 becomes 196.
                        val dx = (location[0] + contentView.paddingLeft).toFloat()
                        val dy = (location[1] + contentView.paddingTop).toFloat()
                        rect = PositionResult(rect.left - dx, rect.top - dy, rect.right - dx, rect.bottom - dy)
                    }
                }
                extraState.value = rect
            }
            else -> throw IllegalArgumentException("ShelfFragmentCallback kind $kind (moved to ShelfFragmentCallbackPending)")
        }
        return Unit
    }
}
