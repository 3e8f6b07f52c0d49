package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.diagnostics2.AppStateTracker
import java.lang.ref.WeakReference

/**
 * The diagnostics tracker's activity callbacks (kind 2, the only kind built): the resumed activity
 * becomes the tracker's current page and route.
 */
class LifecycleCallbackHandler(val kind: Int, val tracker: AppStateTracker) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        tracker.activityRef = WeakReference(activity)
        tracker.trackRoute(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
