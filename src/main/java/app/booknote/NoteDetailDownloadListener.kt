/*
 * Finishes a pending trial-book download on the note detail screen. An event is ignored unless its
 * zone equals pendingFileId. Each handled event clears pendingFileId, pendingResourceId and
 * pendingCallback, so later events for the same id are ignored too. On completion the book entry
 * is looked up and handed to the saved callback. On error, or when the lookup finds nothing
 * usable, a load-failed dialog offers to restart the download with the same callback.
 */
package app.booknote

import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadListener
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import entity.store.serializers.Timestamp2 as DownloadEntity
import ui.toast.ToastUtils
import v9.Logger2

class NoteDetailDownloadListener(val activity: BookNoteDetailActivity) : DownloadListener {

    override fun onComplete(entity: DownloadEntity) {
        if (entity.zone != activity.pendingFileId) return
        Logger2.d("BookNoteTrial", "[DL] listener onComplete: fileId=${entity.zone}")
        activity.dismissDownloadDialog(false)
        // Falls back to the note's resourceId when no pending one was recorded.
        val resourceId = activity.pendingResourceId ?: activity.noteCountEntity.resourceId
        val bookInfo = SdkInitializer.api().findFullOrTrial(resourceId)
        // The callback is read before the pending fields are cleared, because both the success
        // path and the retry still need it.
        val callback = activity.pendingCallback
        activity.pendingCallback = null
        activity.pendingFileId = null
        activity.pendingResourceId = null
        if (bookInfo == null || bookInfo.fileId.isNullOrEmpty()) {
            Logger2.w("BookNoteTrial", "[DL] onComplete 后仍查不到 info (FULL+TRIAL 均空): resourceId=$resourceId")
            // Without a callback there is nothing to retry into, so no dialog is shown.
            if (callback != null) {
                activity.showLoadFailedDialog { activity.startTrialBookDownloadWithLoading(callback, resourceId) }
            }
            return
        }
        Logger2.d("BookNoteTrial", "[DL] onComplete callback 回填: fileId=${bookInfo.fileId}")
        callback?.invoke(bookInfo)
    }

    override fun onNetworkWaiting(entity: DownloadEntity) {
        if (entity.zone != activity.pendingFileId) return
        activity.dismissDownloadDialog(false)
        // Unlike onError, this drops the callback without a retry dialog and only shows a toast.
        activity.pendingFileId = null
        activity.pendingResourceId = null
        activity.pendingCallback = null
        ToastUtils.showShortToast(R.string.download_waiting_network)
    }

    override fun onError(entity: DownloadEntity, errorDesc: String) {
        if (entity.zone != activity.pendingFileId) return
        Logger2.w("BookNoteTrial", "[DL] listener onError: fileId=${entity.zone} desc=$errorDesc")
        val resourceId = activity.pendingResourceId ?: activity.noteCountEntity.resourceId
        val callback = activity.pendingCallback
        activity.dismissDownloadDialog(false)
        activity.pendingCallback = null
        activity.pendingFileId = null
        activity.pendingResourceId = null
        if (callback != null) {
            activity.showLoadFailedDialog { activity.startTrialBookDownloadWithLoading(callback, resourceId) }
        }
    }

}
