/*
 * Posts a FirstDrawRunnable with the shared listeners, holder and work onto the decor view's
 * queue. compareAndSet on the shared drawn flag keeps every later draw from posting again.
 */
package app.tts4

import android.view.View
import android.view.ViewTreeObserver
import com.pelnetec.talnenia.base.APP
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import runnables.FirstDrawRunnable

class DecorDrawListener(
    val drawn: AtomicBoolean,
    val decorView: View,
    val listeners: LinkedHashMap<Any, Any>,
    val app: APP,
    val holder: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    val work: () -> Any?,
): ViewTreeObserver.OnDrawListener {
    override fun onDraw() {
        // Only the first draw of any tracked activity posts the follow-up.
        if (drawn.compareAndSet(false, true)) {
            decorView.post(FirstDrawRunnable(listeners, app, holder, work, 7))
        }
    }
}
