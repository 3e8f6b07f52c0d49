/*
 * One Runnable type for three jobs, chosen by kind. Kind 0 records a resource and may queue a
 * dispatch. Kind 1 runs a download binder task. Any other kind persists a report event. The
 * untyped fields are cast back in run, so each kind needs its matching argument types at
 * construction.
 */
package com.pelnetec.talnenia.drm

import android.util.Log
import androidx.appcompat.widget.n3_2
import com.pelnetec.talnenia.tools.download.DownloadService
import drm.UserResourceRef
import download.DownloadItem
import app.event.Flag
import event.TaskQueued
import events.EventMetadata
import persistence.ReportPersistence
import report.ReportEvent

/** 几种后台任务共用的 Runnable，按 kind 分派执行。 */
class DrmTask : Runnable {
    /**
     * Selects the branch in run: 0, 1, or anything else.
     */
    private val kind: Int
    private val first: Any?
    private val second: Any?
    private val flag: Boolean
    /**
     * Holds the file id for kind 0, the service for kind 1, and the event metadata otherwise.
     */
    private val third: Any?

    constructor(
        dependencies: DrmDependencies,
        resource: UserResourceRef,
        flag: Boolean,
        fileId: String
    ) {
        this.kind = 0
        this.first = dependencies
        this.second = resource
        this.flag = flag
        this.third = fileId
    }

    override fun run() {
        when (kind) {
            0 -> {
                val dependencies = first as DrmDependencies
                val resource = second as UserResourceRef
                val fileId = third as String
                val recordStore = dependencies.recordStore
                val artifactStore = dependencies.artifactStore
                // Proceeds only when recordStore accepts the resource. A Flag(true) is then
                // emitted, and the dispatch with its TaskQueued event happens only when flag is
                // set.
                if (recordStore.invoke(resource)) {
                    artifactStore.invoke(Flag(true))
                    if (flag) {
                        dependencies.taskDispatcher.invoke(resource, fileId)
                        artifactStore.invoke(TaskQueued())
                    }
                }
            }
            1 -> DownloadService.DownloadBinder.runTask(
                first as DownloadService.DownloadBinder,
                second as DownloadItem,
                third as DownloadService,
                flag
            )
            else -> {
                // A wrong argument type for this kind fails here with a ClassCastException.
                val coordinator = first as n3_2
                val event = second as ReportEvent
                val metadata = third as EventMetadata
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", null)
                }
                (coordinator.b as ReportPersistence).persistEvent(event, metadata.sessionId, flag)
            }
        }
    }

    /**
     * Generic form used for kinds 1 and above. Argument order differs from the field order: third
     * comes before flag.
     */
    constructor(first: Any?, second: Any?, third: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.flag = flag
    }
}
