package callbacks

import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab

/**
 * The home screen's answer to the shelf tab's request to leave the shelf: the home screen shows
 * the store tab. [kind] is the caller's action code.
 */
class ShelfCallback(val kind: Int, val activity: HomeMainActivity) : () -> Unit {
    override fun invoke() {
        activity.navigateTo(HomeTab.STORE)
    }
}
