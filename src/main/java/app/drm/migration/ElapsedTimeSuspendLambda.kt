/*
 * Runs one book's migration through a pipeline that the manager builds for the session. It returns
 * the pipeline's result with elapsedMillis replaced by the measured duration.
 */
package app.drm.migration

import android.os.SystemClock

class ElapsedTimeSuspendLambda(
    private val host: DrmV1MigrationManager,
) : suspend (DrmV1MigrationSession, DrmV1MigrationBook) -> DrmV1BookMigrationResult {
    override suspend fun invoke(session: DrmV1MigrationSession, request: DrmV1MigrationBook): DrmV1BookMigrationResult {
        // elapsedRealtime is monotonic, so wall-clock changes during migration cannot skew the
        // duration.
        val startTime = SystemClock.elapsedRealtime()
        val pipeline = host.createPipeline(session, request)
        val result = pipeline.migrate(request)
        return result.copy(elapsedMillis = SystemClock.elapsedRealtime() - startTime)
    }
}
