package com.pelnetec.talnenia.tools.download

import com.google.android.gms.internal.measurement.x4
import app.constants.DownloadState
import analytics.DownloadAnalytics
import core.AppGraph
import kotlin.jvm.internal.Ref

/**
 * Members of DownloadTask that nothing in the app reaches; moved out unchanged: they need the DRM v2
 * transfer (AppGraph.licenseManager(), DrmV2Downloader, DrmV2Transfer, x4), which exists nowhere in
 * the project. Only DrmLicenseDownloader.fetchLicense builds a TransferSpecV2, and nothing constructs
 * a DrmLicenseDownloader.
 */
private class DownloadTaskPending {
    @Volatile
    var drmResponse: DrmV2Downloader? = null

    // Was in stop() and in cancel(), each right after request?.cancel():
    //     drmResponse?.cancel()

    // Was the branch of execute() after `else if (transfer !is TransferSpecV2) { ... }`:
    fun execute() {
                if (transfer !is TransferSpecV2) {
                    // the HTTP transfer, still in DownloadTask.execute()
                } else {
                    val licenseManager = AppGraph.licenseManager()
                    val ref = transfer.ref
                    // Re-evaluated on every call, so revocation or deactivation during the
                    // transfer is seen.
                    val isCurrent = { isActive && licenseManager.isCurrent(ref) }
                    if (!isCurrent()) {
                        callback.onStale(fileDownloadEntity)
                    } else {
                        val saveDir = File(requireNotNull(downloadEntity.fileDir))
                        val workFile = File(saveDir, V2_WORK_FILE_NAME)
                        val accepted = Ref.BooleanRef()
                        // accepted stays false unless the listener has run and claim succeeded
                        // before the next line, in which case the task is reported stale.
                        licenseManager.licenseIndex.registerListener(ref) { entry ->
                            accepted.element = entry.claim(this, transfer)
                        }
                        if (!accepted.element) callback.onStale(fileDownloadEntity)
                        else {
                            val run = DrmV2Downloader(HttpClientHolder::obtainClient) { error: Throwable ->
                                retryPending = transfer.isRetryable(error)
                            }
                            drmResponse = run
                            // Same window as the HTTP path: a cancel before drmResponse was set is
                            // applied here.
                            if (cancelled) run.cancel()

                            val result = try {
                                val fileId = fileDownloadEntity.fileId
                                val tracker = DownloadAnalytics.tracker
                                x4(
                                    DrmV2Transfer(
                                        transfer.artifact,
                                        workFile,
                                        { tracker.traceOpen(fileId) { run.open(fileId) } },
                                        { !isActive || licenseManager.isRevoked(ref) },
                                        isCurrent,
                                        { licenseManager.install(ref, transfer, saveDir, this) },
                                        { isActive },
                                        { isCurrent() && !cancelled && !stopped },
                                        { if (isCurrent()) pause() else callback.onStale(fileDownloadEntity) },
                                        run::routeChanged,
                                        {
                                            setState(DownloadState.BEGIN)
                                            callback.onBeginning(fileDownloadEntity)
                                        },
                                        ::admit,
                                        6400,
                                    )
                                ).c()
                            } finally {
                                drmResponse = null
                            }
                            // Completion must also be accepted by the license index, otherwise the
                            // task is reported stale.
                            val committed = Ref.BooleanRef()
                            licenseManager.licenseIndex.registerListener(ref) { entry ->
                                committed.element = entry.complete(this, result)
                            }
                            if (!committed.element) callback.onStale(fileDownloadEntity)
                        }
                    }
                }
    }
}
