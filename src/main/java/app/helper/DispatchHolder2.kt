package app.helper

import android.app.Activity
import com.ralterix.lib.swipeBack.SwipeBackLayout

/** An activity ([first]) and the swipe-back layout ([second]) that holds its content. */
class DispatchHolder2<T : Activity>(val first: T) {
    lateinit var second: SwipeBackLayout
}
