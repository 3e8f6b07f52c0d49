package app.login

import android.app.Activity
import analytics.AuthScreen
import app.sso.SsoFunctionDispatch
import app.tts4.BaseActivity
import io.sentry.util.m

object AuthEntryTracker {
    @JvmField
    val sessionCache = m(SsoFunctionDispatch(15))

    @JvmField
    val activeActivities = LinkedHashSet<Activity>()

    @JvmStatic
    fun attachAuthObserver(activity: BaseActivity, entry: AuthScreen) {
        val authSession = sessionCache.Y(activity, entry)
        activity.lifecycle.addObserver(AuthEntryLifecycleObserver(activity, authSession))
    }
}
