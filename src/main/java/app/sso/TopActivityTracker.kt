package app.sso

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import java.lang.ref.WeakReference

/** Keeps the resumed activity that cross-app SSO requests are launched from (weakly held). */
class TopActivityTracker : Application.ActivityLifecycleCallbacks {
    private var topRef: WeakReference<ComponentActivity> = WeakReference(null)

    /** The last resumed ComponentActivity that has not been destroyed since, or null. */
    val top: ComponentActivity?
        get() = topRef.get()

    override fun onActivityResumed(activity: Activity) {
        if (activity is ComponentActivity) topRef = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (topRef.get() === activity) topRef = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
