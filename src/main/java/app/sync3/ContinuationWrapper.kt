/*
 * Adapts a suspend function over Any? to one of two typed calls chosen by kind: kind 0 passes the
 * value as a TaskScope, and any other kind edits EditablePreferences and returns them frozen.
 */
package app.sync3

import java.util.concurrent.atomic.AtomicBoolean

import prefs.EditablePreferences
import tasks.TaskScope

class ContinuationWrapper(private val delegate: suspend (Any?) -> Any?, private val kind: Int) {
    suspend operator fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                return delegate(value as TaskScope)
            }
            else -> {
                val result = delegate(value as EditablePreferences) as EditablePreferences
                // the edited preferences are frozen before they are handed back
                (result.frozenState.flag as AtomicBoolean).set(true)
                return result
            }
        }
    }
}
