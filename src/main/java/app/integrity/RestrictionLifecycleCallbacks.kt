package app.integrity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.navigation.MainActivityIntents
import app.tts4.BaseActivity
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity

// While AppStartupState reports a restriction, every newly created activity that is
// neither a BaseActivity nor RuntimeRestrictedActivity starts the restricted intent
// and finishes.
internal object RestrictionLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The cheap type check runs before the restriction lookup. isFinishing prevents a second
        // redirect from an activity that is already closing, and the restricted activity is exempt
        // so it cannot redirect to itself.
        if (
            activity !is BaseActivity &&
            AppStartupState.isRestricted() &&
            activity !is RuntimeRestrictedActivity &&
            !activity.isFinishing
        ) {
            val intent: Intent = MainActivityIntents.restrictedIntent(activity)
            // The restricted intent is started from this activity's context before the activity
            // finishes.
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * The remaining lifecycle events need no handling.
     */
    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
