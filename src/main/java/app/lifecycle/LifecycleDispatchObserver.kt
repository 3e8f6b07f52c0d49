/*
 * A lifecycle observer that sends each event to one of four target kinds, chosen by kind. It sets
 * a card layout's started flag on start and stop. It passes an EngineVoice's lifecycle state on to
 * each back stack entry. It cancels a database wrapper on stop. It releases a Releasable on
 * destroy.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.database.DatabaseWrapper
import app.engine.EngineVoice
import app.navigation.NavBackStackEntry
import v2.Releasable

// kind selects the type of target and the lifecycle events it reacts to
class LifecycleDispatchObserver(val kind: Int, val target: Any) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                // Each branch casts target without a check, so a target that does not match its
                // kind throws ClassCastException on the first event.
                val swipeLayout = target as CardLayout

                if (event == Lifecycle.Event.ON_START) {
                    swipeLayout.isStarted = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    swipeLayout.isStarted = false
                }
            }
            1 -> {
                val registry = target as EngineVoice
                // The target state is recorded even when root is null; the entries are updated
                // only when root is present.
                registry.lifecycleState = event.targetState

                registry.root?.let {
                    // The loop runs over a copy of entries, not over the live collection.
                    val list = registry.entries.toMutableList()

                    for (navEntry in list) {
                        val obj = navEntry as NavBackStackEntry
                        val entry = obj.stateHolder
                        // The host state is set on both the holder and its inner entry before
                        // updateState runs.
                        entry.entry.hostState = event.targetState
                        entry.hostState = event.targetState
                        entry.updateState()
                    }
                }
            }
            2 -> {
                val db: DatabaseWrapper = target as DatabaseWrapper

                if (event == Lifecycle.Event.ON_STOP) {
                    db.cancel(null)
                }
            }
            else -> {
                // Any kind other than 0, 1 or 2, such as 3, ends up in this branch.
                val target1: Releasable = target as Releasable

                if (event == Lifecycle.Event.ON_DESTROY) {
                    target1.release()
                }
            }
        }
    }
}
