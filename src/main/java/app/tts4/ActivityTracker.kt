/*
 * Attaches a draw listener to each resumed activity's decor view until any tracked activity has
 * drawn. The shared drawn flag, listener map, holder and work are handed unchanged to every
 * DecorDrawListener it creates. Registrations are keyed by activity in listeners and removed
 * through APP.removeDrawListener when that activity is destroyed.
 */
package app.tts4

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.pelnetec.talnenia.base.APP
import holders.DecorRegistration
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class ActivityTracker(
    val drawn: AtomicBoolean,
    val listeners: LinkedHashMap<Any, Any>,
    val app: APP,
    val holder: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    val work: () -> Any?,
): Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Stops once any activity has drawn, and skips activities already registered, so a
        // repeated resume never adds a second listener.
        if (drawn.get() || listeners.containsKey(activity)) return
        val decorView = activity.window.decorView
        val listener = DecorDrawListener(drawn, decorView, listeners, app, holder, work)
        listeners[activity] = DecorRegistration(decorView, listener)
        if (decorView.isAttachedToWindow) {
            decorView.viewTreeObserver.addOnDrawListener(listener)
        } else {
            // Not attached yet: register the draw listener once the view is attached.
            decorView.addOnAttachStateChangeListener(DecorAttachListener(listeners, activity, listener))
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        APP.removeDrawListener(listeners, activity)
    }
}
