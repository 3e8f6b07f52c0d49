/*
 * Holds the process-wide session cache and active-activity set that AuthEntryLifecycleObserver
 * reads on destroy. attachAuthObserver gets the activity's session for an entry and registers that
 * observer.
 */
package app.login

import android.app.Activity
import analytics.AuthScreen
import app.tts4.BaseActivity

object AuthEntryTracker {
    @JvmField
    val sessionCache = AuthSessionCache()

    @JvmField
    val activeActivities = LinkedHashSet<Activity>()

    @JvmStatic
    fun attachAuthObserver(activity: BaseActivity, entry: AuthScreen) {
        val authSession = sessionCache.sessionFor(activity, entry)
        activity.lifecycle.addObserver(AuthEntryLifecycleObserver(activity, authSession))
    }
}
