/*
 * Reacts to download callbacks for one book update shown inside the reader activity. Each callback
 * ignores events whose zone differs from the pending task's file ID, and events that arrive once
 * the activity is finishing or destroyed. The beginning callback shows a loading dialog.
 * Completion, error and network waiting each dismiss that dialog. On completion with a valid
 * session, the listener rewrites the stored record's file ID under the shared write lock. It then
 * loads the new path and recreates the activity with updated intent extras. An error reopens the
 * update dialog for the same task.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadListener
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import database.DatabaseLocks
import dialog.LoadingDialog
import v9.Logger2 as AppLogger
import entity.store.serializers.Timestamp2
import app.resource.ResourceDownloadInfo
import storage.LocalBookStore
import ui.toast.ToastUtils

class ReadiumDownloadListener(
    val pendingTask: ResourceDownloadInfo,
    val activity: ReadiumReaderActivity
) : DownloadListener {
    override fun onBeginning(entity: Timestamp2) {
        val act = activity
        if (entity.zone == pendingTask.fileId && !act.isFinishing && !act.isDestroyed && !act.isFinishing && !act.isDestroyed) {
            // Built only once and kept on the activity, so later beginning events reuse the same
            // dialog instead of stacking new ones.
            if (act.updatingDialog == null) {
                val builder = com.bumptech.glide.e_2.loadingDialogOptions(act)
                builder.d = act.getString(R.string.in_updating)
                builder.b = false
                act.updatingDialog = LoadingDialog(builder)
            }
            act.updatingDialog?.takeIf { !it.isShowing }?.show()
        }
    }

    override fun onComplete(entity: Timestamp2) {
        val act = activity
        if (entity.zone == pendingTask.fileId && !act.isFinishing && !act.isDestroyed) {
            ReadiumReaderActivity.dismissUpdatingDialog(act)
            val sdk = SdkInitializer
            // Without a valid session nothing is written or reloaded, though the dialog has
            // already been dismissed.
            if (sdk.requireSdk().userRepository.sessionGuard.isValid()) {
                val config = sdk.createSdkConfig()
                val fileId = entity.zone
                // 在数据库中把本地记录的文件 ID 改为新下载的文件
                try {
                    val store = config.localStore as LocalBookStore
                    val db = store.openDatabase()
                    db.ensureOpen()
                    store.lifecycle.checkAlive()
                    val record = db.findRecord(store.recordKey)
                    // The write lock is released in finally even if updateFileId throws, so a
                    // failed update cannot leave other writers blocked.
                    val lock = DatabaseLocks.writeLock
                    lock.lock()
                    try {
                        db.ensureWritable()
                        record?.updateFileId(fileId)
                    } finally {
                        lock.unlock()
                    }
                } catch (e: Throwable) {
                    // A failed database update is only reported; the flow still goes on to look up
                    // the record by the new ID below.
                    ErrorReporter2.report(e)
                }
                val newFileId = entity.zone
                // The new path comes from the record loaded by the downloaded file ID; a null
                // record or empty path takes the warning branch and the reader stays on the
                // current file.
                val bookEntity = sdk.createSdkConfig().loadRecord(newFileId)
                val newPath = bookEntity?.actualFilePath
                if (!newPath.isNullOrEmpty()) {
                    if (!act.isFinishing && !act.isDestroyed) {
                        AppLogger.info(
                            "ReadiumReaderActivity",
                            "[READER] 书籍更新完成，重载 newFileId=$newFileId path=$newPath"
                        )
                        // recreate keeps this intent, so the replaced BookFilePath and BookId
                        // extras are what the rebuilt activity sees.
                        act.intent.putExtra("BookFilePath", newPath)
                        act.intent.putExtra("BookId", newFileId)
                        ToastUtils.showShortToast(R.string.download_finish_and_reload)
                        act.recreate()
                    }
                } else {
                    AppLogger.warn(
                        "ReadiumReaderActivity",
                        "[READER] 书籍更新完成但新文件路径缺失 fileId=${entity.zone}"
                    )
                }
            }
        }
    }

    override fun onError(entity: Timestamp2, errorDesc: String) {
        val act = activity
        if (entity.zone == pendingTask.fileId && !act.isFinishing && !act.isDestroyed) {
            ReadiumReaderActivity.dismissUpdatingDialog(act)
            AppLogger.warn(
                "ReadiumReaderActivity",
                "[READER] 书籍更新下载失败 fileId=${entity.zone} err=$errorDesc"
            )
            // Reopens the update dialog for the same pending task, passing true as its second
            // argument.
            act.showBookUpdateDialog(pendingTask, true)
        }
    }

    override fun onNetworkWaiting(entity: Timestamp2) {
        val act = activity
        if (entity.zone == pendingTask.fileId && !act.isFinishing && !act.isDestroyed) {
            ReadiumReaderActivity.dismissUpdatingDialog(act)
            // Network waiting only drops the dialog and shows a toast; the task itself is not
            // touched here.
            ToastUtils.showShortToast(R.string.download_waiting_network)
        }
    }
}
