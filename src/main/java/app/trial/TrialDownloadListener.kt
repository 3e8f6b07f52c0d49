/*
 * Feeds download callbacks into the state of one TrialDownloadingDialog and ignores any callback
 * whose entity zone differs from the dialog's targetFileId. Progress updates the dialog's Compose
 * state holders. Completion, error and network waiting set active to false, so a later dismiss no
 * longer cancels the download. Error and pause share the errorShown guard, so either one posts the
 * delayed BackgroundTask only while errorShown is still false.
 */
package app.trial

import app.diagnostics2.BackgroundTask
import com.pelnetec.talnenia.tools.download.DownloadListener
import entity.store.serializers.Timestamp2
import v9.Logger2

// 只处理与弹窗目标文件相关的下载回调
class TrialDownloadListener(private val dialog: TrialDownloadingDialog) : DownloadListener {
    override fun onDownloadingProgress(
        entity: Timestamp2,
        progress: Long,
        total: Long
    ) {
        if (entity.zone != dialog.targetFileId) return
        dialog.downloading.value = true
        dialog.progress.value = progress
        dialog.totalBytes.value = total
    }

    override fun onBeginning(entity: Timestamp2) {
        if (entity.zone != dialog.targetFileId) return
        dialog.downloading.value = true
    }

    override fun onComplete(entity: Timestamp2) {
        if (entity.zone != dialog.targetFileId) return
        dialog.active = false
        val total = dialog.totalBytes.value
        // Progress is set to the known total, or to 1 when the total is below 1. For example, a
        // total of 0 left by a missing progress callback gives progress 1.
        dialog.progress.value = if (total < 1L) 1L else total
    }

    override fun onError(entity: Timestamp2, errorDesc: String) {
        if (entity.zone != dialog.targetFileId) return
        dialog.active = false
        Logger2.error(
            "TrialDownloadingDialog",
            "[TRIAL] dialog onError fileId=${dialog.targetFileId} desc=$errorDesc"
        )
        if (!dialog.errorShown.value) {
            dialog.errorShown.value = true
            // The task runs with the dialog 1500 ms later on the main handler; dismiss removes
            // every callback on that handler, so a dismiss within that window drops it.
            dialog.mainHandler.postDelayed(
                BackgroundTask(3, dialog),
                1500L
            )
        }
    }

    override fun onNetworkWaiting(entity: Timestamp2) {
        if (entity.zone != dialog.targetFileId) return
        dialog.active = false
        // Dismiss runs with active already false, so it only unregisters the listener and does not
        // cancel or pause the download.
        dialog.dismiss()
    }

    override fun onPause(entity: Timestamp2) {
        if (entity.zone != dialog.targetFileId) return
        // Pause leaves active true, so a later dismiss still cancels and pauses the target file.
        if (!dialog.errorShown.value) {
            dialog.errorShown.value = true
            dialog.mainHandler.postDelayed(
                BackgroundTask(3, dialog),
                1500L
            )
        }
    }

    override fun onWait(entity: Timestamp2, error: Boolean) {
        // Waiting callbacks for the target file are matched but change nothing.
        if (entity.zone != dialog.targetFileId) return
    }
}
