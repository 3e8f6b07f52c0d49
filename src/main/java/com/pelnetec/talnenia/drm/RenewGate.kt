package com.pelnetec.talnenia.drm

import drm.TrialGate

/**
 * Decides what a network signal does for DRM renewal. [target] is the network handle being
 * followed, [state] the handle a NETWORK trigger has already fired for, [holder] the last trigger
 * let through; callers read and write them under the gate's lock. [setValue] lets a trigger
 * through only while renewals are scheduled and the [throttle] accepts it.
 */
class RenewGate(
    private val throttle: TrialGate,
    private val hasSchedules: () -> Boolean,
) {
    var target: Any? = null
    var state: Any? = null
    var holder: Any? = null

    internal fun setValue(trigger: ValidationTrigger): ScheduleHandle {
        // Nothing to renew: the signal needs no job and no log.
        if (!hasSchedules()) return DownloadStore
        val verdict = throttle.throttle()
        if (!verdict.passed) return ThrottledFireEvent(trigger, verdict.sinceLastPassMs ?: 0L)
        holder = trigger
        return TriggerFireEvent(trigger)
    }
}
