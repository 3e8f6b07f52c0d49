package com.pelnetec.talnenia.drm

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The DRM renewal job that [DrmRenewalScheduler] schedules (job 7404). It runs the registered
 * validations once for the signal in its extras (validated, due or fallback: the NETWORK triggers
 * of [ValidationTrigger] with that signal), then schedules the next renewal with its own extras.
 */
class DrmRenewalJobService : JobService() {

    private var running: Job? = null

    override fun onStartJob(params: JobParameters): Boolean {
        val signal = when (DrmRenewScheduler.fromExtras(params.extras)) {
            ValidatedHandle -> "validated"
            DueHandle -> "due"
            is Fallback -> "fallback"
            else -> return false
        }
        val trigger = ValidationTrigger.entries.first { it.signal == signal }
        running = DrmRenewScheduler.scope.launch {
            try {
                DrmRenewScheduler.validate(trigger)
                DrmRenewScheduler.scheduleNextRenewal(params.extras)
            } finally {
                jobFinished(params, false)
            }
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        running?.cancel()
        return true
    }
}
