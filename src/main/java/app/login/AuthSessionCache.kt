package app.login

import android.app.Activity
import analytics.AuthAnalytics
import analytics.AuthScreen

/**
 * The auth screen visit of each open activity. Screens opened while a visit is still open (for
 * example the password form opened from the entry screen) join it, so one flow is one session.
 * AuthEntryLifecycleObserver removes an activity's entry (field [d]) when it is destroyed and closes
 * the visit unless another activity shares it.
 */
class AuthSessionCache {
    /** Sessions by activity. */
    val d = LinkedHashMap<Any, AuthAnalytics>()

    /** The session handed out last; cleared when it closes. */
    @Volatile
    var c: AuthAnalytics? = null

    /** The visit of [activity]: its own, else the open one, else a new one begun on [screen]. */
    fun Y(activity: Activity, screen: AuthScreen): AuthAnalytics =
        synchronized(d) {
            d.getOrPut(activity) { c?.takeIf { !it.closed } ?: AuthAnalytics(screen) }.also { c = it }
        }
}
