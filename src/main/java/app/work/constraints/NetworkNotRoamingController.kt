/*
 * Tells WorkManager which work requires a network that is not roaming and holds that work back
 * while the tracked network state is disconnected or roaming.
 */
package app.work.constraints

import androidx.work.Logger
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.constraints.NetworkState as ConstraintState
import app.work.tracker.AppStartupChecker

class NetworkNotRoamingController(tracker: AppStartupChecker) : ConstraintController(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING
    }

    override fun isConstrained(value: Any?): Boolean {
        val constraintState = value as ConstraintState
        // Work waits while the device is offline or roaming; it runs only when both conditions are
        // clear.
        return !constraintState.isConnected || !constraintState.isNotRoaming
    }

    companion object {
        private val TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
