/*
 * Answers two WorkManager constraint questions for one of several constraint kinds picked by the
 * kind value: whether a WorkSpec requires that constraint, and whether the latest tracked state
 * leaves work held back. hasConstraint reads the WorkSpec's constraints, and isConstrained reads a
 * value from the tracker: a Boolean for charging, battery and storage, or a network state for the
 * two network kinds. Any kind other than the four named constants is handled as storage not low.
 */
package app.work.constraints

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.constraints.NetworkState as ConstraintState
import app.work.tracker.AppStartupChecker

class MultiConstraintController(tracker: AppStartupChecker, val kind: Int) : ConstraintController(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        when (kind) {
            INTERNET_CONNECTED -> return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
            INTERNET_UNMETERED -> {
                val type = workSpec.constraints.requiredNetworkType
                // From API 30 (R) on, a requirement of TEMPORARILY_UNMETERED also counts as
                // needing an unmetered network.
                return type == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && type == NetworkType.TEMPORARILY_UNMETERED)
            }
            CHARGING -> return workSpec.constraints.requiresCharging()
            BATTERY_NOT_LOW -> return workSpec.constraints.requiresBatteryNotLow()
            else -> return workSpec.constraints.requiresStorageNotLow()
        }
    }

    /**
     * Returns true when work must wait; a Boolean state means the condition is met, so true yields
     * false.
     */
    override fun isConstrained(value: Any?): Boolean {
        val needsAttention: Boolean
        when (kind) {
            CHARGING -> needsAttention = value as Boolean
            BATTERY_NOT_LOW -> needsAttention = value as Boolean
            INTERNET_CONNECTED -> {
                value as ConstraintState
                // From API 26 (O) on, a connected network that is not validated still holds work
                // back.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    !value.isConnected || !value.isValidated
                } else {
                    !value.isConnected
                }
            }
            INTERNET_UNMETERED -> {
                value as ConstraintState
                // Held back while offline or on a metered network.
                return !value.isConnected || value.isMetered
            }
            else -> needsAttention = value as Boolean
        }
        return !needsAttention
    }
    companion object {
        const val CHARGING = 0
        const val BATTERY_NOT_LOW = 1
        const val INTERNET_CONNECTED = 2
        const val INTERNET_UNMETERED = 3
    }
}
