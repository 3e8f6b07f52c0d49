package tracking

import android.app.Activity

/**
 * The home screen while it is shown: set when it is created or resumed and cleared when that
 * instance is destroyed.
 */
object ActivityTracker {
    @Volatile
    @JvmStatic
    var currentActivity: Activity? = null
}
