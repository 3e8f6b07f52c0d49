/*
 * A job service that starts no work: onStartJob returns false, and onStopJob asks for no
 * reschedule.
 */
package app.integrity

import android.app.job.JobParameters
import android.app.job.JobService

class StubJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean = false

    override fun onStopJob(params: JobParameters): Boolean = false
}
