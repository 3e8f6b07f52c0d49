/*
 * Keeps DRM renewal as a single JobScheduler job and stores the handle as a signal string in the
 * job extras, so a later call can compare against what is pending. scheduleRenewal reads the
 * pending job and uses signal priority to decide whether to keep it. Otherwise it tries an
 * expedited build, then a normal build. parseSignal reverses the encoding done in buildJobInfo.
 */
package com.pelnetec.talnenia.drm

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import com.pelnetec.talnenia.base.APP
import java.util.UUID

/** DRM 续期作业的构建、调度与信号解析；所有续期共用同一作业 ID。 */
internal object DrmRenewalScheduler {
    /**
     * Scheduling again with the same ID replaces the pending job, so at most one renewal is
     * queued.
     */
    private const val JOB_ID = 7404

    /** 构建带信号与请求 ID 的续期作业。 */
    fun buildJobInfo(
        context: Context,
        handle: DrmHandle,
        delayMs: Long,
        expedited: Boolean,
    ): JobInfo {
        val extras = PersistableBundle().apply {
            // Each build gets a fresh request ID, which lets scheduleRenewal tell whether the
            // pending job is the one the caller expects.
            putString("request_id", UUID.randomUUID().toString())
            putString(
                "signal",
                when (handle) {
                    ValidatedHandle -> "validated"
                    DueHandle -> "due"
                    else -> "fallback"
                },
            )
            (handle as? Fallback)?.let { putLong("network_handle", it.handle) }
        }
        return JobInfo.Builder(
            JOB_ID,
            ComponentName(context.applicationContext, DrmRenewalJobService::class.java),
        ).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
            .also { builder ->
                if (delayMs > 0L) builder.setMinimumLatency(delayMs)
                // setExpedited is only available from API 31 (S), so older devices always build a
                // normal job.
                if (expedited && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setExpedited(true)
                }
            }.build()
    }

    /** 已有优先的待执行作业时跳过调度；返回作业是否已在排队。 */
    fun scheduleRenewal(
        context: APP,
        handle: DrmHandle,
        delayMs: Long,
        expected: PersistableBundle?,
    ): Boolean {
        // Without the JobScheduler service nothing can be queued, so the call reports false.
        val jobScheduler = context.getSystemService(JobScheduler::class.java)
            ?: return false
        // The pending job's extras are decoded with parseSignal, so a missing job or an unreadable
        // signal gives a null pending handle.
        val pendingJob = jobScheduler.getPendingJob(JOB_ID)
        val pending = pendingJob?.extras?.let { parseSignal(it) }
        // A pending validated or due job outranks a fallback request, so the pending job is kept
        // and reported as queued.
        if (handle is Fallback && (pending == ValidatedHandle || pending == DueHandle)) return true
        // A pending due job is kept over a new validated request.
        if (handle == ValidatedHandle && pending == DueHandle) return true
        if (
            handle == DueHandle &&
            pending == ValidatedHandle
        ) {
            // A due request replaces a pending validated job only when the caller passes that
            // job's own extras. With no extras, or with a missing or different request_id, the
            // pending job stays.
            if (expected == null) return true
            val pendingId = pendingJob?.extras?.getString("request_id")
            val expectedId = expected.getString("request_id")
            if (pendingId == null || pendingId != expectedId) return true
        }

        // Only an immediate validated request on API 31+ tries the expedited path. Every other
        // case gets null here, which never equals RESULT_SUCCESS.
        val schedulingResult = if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            handle == ValidatedHandle &&
            delayMs == 0L
        ) {
            jobScheduler.schedule(
                buildJobInfo(
                    context = context,
                    handle = handle,
                    delayMs = delayMs,
                    expedited = true,
                )
            )
        } else {
            null
        }
        if (schedulingResult == JobScheduler.RESULT_SUCCESS) return true

        // 加急作业可能被系统拒绝，此时降级为普通作业再调度一次。
        val normalResult = jobScheduler.schedule(
                buildJobInfo(
                    context = context,
                    handle = handle,
                    delayMs = delayMs,
                    expedited = false,
                )
            )
        // Example: a fallback request with nothing pending skips the expedited attempt and
        // succeeds or fails on this normal schedule alone.
        return normalResult == JobScheduler.RESULT_SUCCESS
    }

    /** 从作业附加数据中解析信号。 */
    fun parseSignal(extras: PersistableBundle): DrmHandle? = when (extras.getString("signal")) {
        "validated" -> ValidatedHandle
        "due" -> DueHandle
        "fallback" ->
            if (extras.containsKey("network_handle")) {
                // containsKey guards the read because getLong returns 0 for a missing key.
                Fallback(extras.getLong("network_handle"))
            } else {
                // A fallback signal without network_handle yields null, the same as an unknown
                // signal.
                null
            }
        else -> null
    }
}
