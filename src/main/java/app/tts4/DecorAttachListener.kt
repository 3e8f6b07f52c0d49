/*
 * Delays adding a draw listener until the decor view attaches and removes itself on the first
 * attach. The listener is added only if the map still holds that same one for the activity.
 */
package app.tts4

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import holders.DecorRegistration
import java.util.LinkedHashMap

class DecorAttachListener(
    val listeners: LinkedHashMap<Any, Any>,
    val activity: Activity,
    val drawListener: DecorDrawListener,
): View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        view.removeOnAttachStateChangeListener(this)
        val registered = (listeners[activity] as DecorRegistration?)?.listener as ViewTreeObserver.OnDrawListener?
        // Only add the listener if it is still the one registered for this activity.
        if (registered === drawListener) view.viewTreeObserver.addOnDrawListener(drawListener)
    }

    override fun onViewDetachedFromWindow(view: View) = Unit
}
