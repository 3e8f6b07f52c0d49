/*
 * Watches one activity's lifecycle on behalf of its shared AuthAnalytics session. On resume it
 * tracks the entry-show event once per open session. On destroy it drops the activity's cache
 * entry and, unless the session is kept or still cached for another activity, cancels its pending
 * requests and marks it closed. The entryShown and closed flags are read and written under the
 * session's lock, so a resume cannot track after a close has finished. Each destroy path removes
 * this observer.
 */
package app.login

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import analytics.AuthAnalytics
import app.tts4.BaseActivity

class AuthEntryLifecycleObserver(
    val activity: BaseActivity,
    val authSession: AuthAnalytics,
) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        if (!activity.isFinishing) {
            val lock = authSession.lock
            lock.lock()
            try {
                if (!authSession.entryShown && !authSession.closed) {
                    authSession.entryShown = true
                    authSession.track("V2_Auth_Entry_Show", emptyMap())
                }
            } finally {
                lock.unlock()
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        val activeDestroyed = AuthEntryTracker.activeActivities.remove(activity)
        val cache = AuthEntryTracker.sessionCache
        // The session survives a configuration change, or when the activity was still in the
        // active set.
        val keepSession = activity.isChangingConfigurations || activeDestroyed
        @Suppress("UNCHECKED_CAST")
        val sessions = cache.sessions as LinkedHashMap<Any, AuthAnalytics>
        // The entry is removed even when the session is kept.
        val cachedSession = sessions.remove(activity)
        if (cachedSession != null && !keepSession) {
            // Another activity still uses this session, so it stays open
            val stillCached = sessions.values.any { it === cachedSession }
            if (stillCached) {
                owner.lifecycle.removeObserver(this)
                return
            }
            val lock = cachedSession.lock
            lock.lock()
            try {
                // A copy is iterated, so any changes finish makes to pending cannot disturb the
                // loop.
                for (request in cachedSession.pending.toList()) {
                    cachedSession.finish(request, "cancelled", null)
                }
                cachedSession.closed = true
            } finally {
                lock.unlock()
            }
            // Clears lastSession only if it still points to this now-closed session.
            if (cache.lastSession === cachedSession) {
                cache.lastSession = null
            }
        }
        owner.lifecycle.removeObserver(this)
    }
}
