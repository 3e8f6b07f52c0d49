package tracking

import timber.log.Timber

/** Remembers which screen (activity or dialog) was shown last, for diagnostics. */
object ScreenTracker {
    @Volatile
    var currentScreen: String? = null
        private set

    fun track(screenName: String) {
        currentScreen = screenName
        Timber.tag("ScreenTracker").d("screen shown: %s", screenName)
    }
}
