package app.login

import android.app.Activity
import analytics.AuthAnalytics
import analytics.AuthScreen

/**
 * The auth screen visit of each open activity. Screens opened while a visit is still open (for
 * example the password form opened from the entry screen) join it, so one flow is one session.
 * AuthEntryLifecycleObserver removes an activity's entry (field [sessions]) when it is destroyed and closes
 * the visit unless another activity shares it.
 */
class AuthSessionCache {
    /** Sessions by activity. */
    val sessions = LinkedHashMap<Any, AuthAnalytics>()

    /** The session handed out last; cleared when it closes. */
    @Volatile
    var lastSession: AuthAnalytics? = null

    /** The visit of [activity]: its own, else the open one, else a new one begun on [screen]. */
    fun sessionFor(activity: Activity, screen: AuthScreen): AuthAnalytics =
        synchronized(sessions) {
            sessions.getOrPut(activity) { lastSession?.takeIf { !it.closed } ?: AuthAnalytics(screen) }.also { lastSession = it }
        }
}
