package app.work.constraints

import androidx.work.impl.model.WorkSpec
import app.work.tracker.AppStartupChecker

/**
 * Watches one kind of constraint for a set of work specs: the specs that carry the constraint
 * are told, through [callback], whether the tracker's current value lets them run.
 */
abstract class ConstraintController(private val tracker: AppStartupChecker) {

    interface OnConstraintUpdatedCallback {
        fun onConstraintMet(workSpecIds: List<String>)

        fun onConstraintNotMet(workSpecIds: List<String>)
    }

    private val matchingWorkSpecIds = ArrayList<String>()

    /** The tracker's value as last seen; null until the tracker has one. */
    @JvmField
    var currentValue: Any? = null

    @JvmField
    var callback: OnConstraintUpdatedCallback? = null

    abstract fun hasConstraint(workSpec: WorkSpec): Boolean

    /** True while [value] keeps the work from running. */
    abstract fun isConstrained(value: Any?): Boolean

    /** Tracks the specs among [workSpecs] that carry this constraint, in place of the earlier ones. */
    fun replace(workSpecs: Iterable<WorkSpec>) {
        matchingWorkSpecIds.clear()
        for (workSpec in workSpecs) {
            if (hasConstraint(workSpec)) {
                matchingWorkSpecIds.add(workSpec.id)
            }
        }
        if (matchingWorkSpecIds.isEmpty()) {
            tracker.removeListener(this)
        } else {
            tracker.addListener(this)
        }
        updateCallback(callback, currentValue)
    }

    fun onConstraintChanged(newValue: Any?) {
        currentValue = newValue
        updateCallback(callback, newValue)
    }

    /** A null value counts as not met: the work waits until the tracker knows the state. */
    fun updateCallback(callback: OnConstraintUpdatedCallback?, currentValue: Any?) {
        if (matchingWorkSpecIds.isEmpty() || callback == null) return
        if (currentValue == null || isConstrained(currentValue)) {
            callback.onConstraintNotMet(matchingWorkSpecIds)
        } else {
            callback.onConstraintMet(matchingWorkSpecIds)
        }
    }
}
