package app.util9

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.microsoft.clarity.Clarity

/**
 * Masks sensitive screens in Clarity recordings.
 */
class ClarityMaskingCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Intentional no-op: masking is handled during visible lifecycle stage.
    }

    /**
     * Runs on every start, so the mask is reapplied each time the activity becomes visible again.
     */
    override fun onActivityStarted(activity: Activity) {
        val className = activity.javaClass.name
        // Listed sensitive activities and any Stripe activity are masked whole, through the decor
        // view.
        if (ActivityClassNames.orderActivities.contains(className) || className.startsWith("com.stripe.android.")) {
            // Nothing is masked when the window or decor view is null.
            activity.window?.decorView?.let { decorView ->
                Clarity.maskView(decorView)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Intentional no-op: no masking state persisted across instances.
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Intentional no-op: callbacks have no long-lived state to release.
    }
}
