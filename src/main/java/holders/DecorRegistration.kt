package holders

import android.view.View
import android.view.ViewTreeObserver

/**
 * The first-draw registration of one activity: its decor view and the draw listener put on it
 * (directly, or once the view is attached).
 */
class DecorRegistration(
    val view: View,
    val listener: ViewTreeObserver.OnDrawListener,
)
