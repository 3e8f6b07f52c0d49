/*
 * Non-cancelable dialog that shows a Compose view while one target file downloads during a trial.
 * show registers the TrialDownloadListener with the download manager: through the binder when the
 * service is connected, otherwise in the pending list. The listener then updates this dialog's
 * state holders. dismiss removes that registration and clears queued handler callbacks. While
 * active is still true, it also takes the file off the pending and forced sets, launches a
 * SuspendTask and pauses the download before closing.
 */
package app.trial

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadSession3
import com.pelnetec.talnenia.tools.download.FileKey
import androidx.compose.runtime.MutableState as m1_2
import androidx.appcompat.app.AppCompatDialog as a0_2
import redeem.RedeemLambda
import v9.Logger2
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import app.callbacks.SuspendTask
import kotlinx.coroutines.CoroutineStart as c0_2
import kotlinx.coroutines.launch
import androidx.compose.ui.platform.ViewCompositionStrategy

class TrialDownloadingDialog(
    context: Context,
    val downloaderEngine: DownloadManager,
    val targetFileId: String,
    val onDismissCallback: (() -> Unit)?
) : a0_2(context, R.style.DialogStyle) {

    /**
     * Main-looper handler for delayed tasks posted by the listener; dismiss removes every callback
     * on it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val errorShown: m1_2<Boolean> = mutableStateOf(false)
    val downloading: m1_2<Boolean> = mutableStateOf(false)
    val progress: m1_2<Long> = mutableStateOf(0L)
    val totalBytes: m1_2<Long> = mutableStateOf(0L)
    // 为 true 时 dismiss 会撤销并暂停目标文件的下载；完成、出错或等待网络后置为 false
    var active: Boolean = true
    /**
     * Captured once at construction, so dismiss uses this session's accountId even if show
     * switches the account.
     */
    val session: DownloadSession3 = DownloadManager.currentSession()
    /**
     * One listener instance, so the add in show and the removals in dismiss refer to the same
     * object.
     */
    val listener: TrialDownloadListener = TrialDownloadListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val composeView = ComposeView(context)
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        val lambda = RedeemLambda(12, this)
        composeView.setContent { lambda(currentComposer, 0) }
        setContentView(composeView)
        window?.let { w ->
            val lp = w.attributes
            lp.dimAmount = 0.65f
            lp.gravity = Gravity.CENTER
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            w.attributes = lp
            // 2 is FLAG_DIM_BEHIND, which dimAmount needs in order to take effect.
            w.addFlags(2)
        }
        // Neither back presses nor outside touches close it; it closes only through dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        val downloader = downloaderEngine
        val list = downloader.pendingListeners
        val listener = listener
        val appInstance = APP.instance
        // The !! throws if APP.instance is null; switchAccount is called only for a non-null
        // value.
        val accountId = appInstance!!.downloadManager
        if (accountId != null) {
            downloader.switchAccount(accountId)
        }
        // When connected, the listener goes to the binder and is tracked in activeListeners;
        // otherwise it waits in pendingListeners and is added only once, even if show runs again.
        if (downloader.serviceConnected) {
            downloader.requireBinder().addDownloadListener(listener)
            downloader.activeListeners.add(listener)
        } else {
            if (!list.contains(listener)) {
                list.add(listener)
            }
        }
        Logger2.info("TrialDownloadingDialog", "[TRIAL] dialog show fileId=$targetFileId")
    }

    override fun dismiss() {
        // Drops any BackgroundTask posted by the listener before unregistering.
        mainHandler.removeCallbacksAndMessages(null)
        val downloader = downloaderEngine
        // Removed from both lists, and from the binder when connected, whichever path show took.
        downloader.pendingListeners.remove(listener)
        downloader.activeListeners.remove(listener)
        if (downloader.serviceConnected) {
            downloader.requireBinder().removeDownloadListener(listener)
        }
        // True only if no completion, error or network-wait callback arrived for the file.
        if (active) {
            val session = session
            val accountId = session.accountId
            if (!downloader.released) {
                // A blank targetFileId skips all cleanup, so no FileKey is built from it.
                if (!targetFileId.isBlank()) {
                    downloader.pendingFileIds.remove(FileKey(accountId, targetFileId))
                    downloader.forcedFileIds.remove(FileKey(accountId, targetFileId))
                    val scope = downloader.scope
                    val task = SuspendTask(targetFileId, session, null, 19)
                    // UNDISPATCHED runs the task inline until its first suspension, before the
                    // pause request below and before super.dismiss.
                    scope.launch(start = c0_2.UNDISPATCHED) { task(null) }
                    // Pausing needs both a connected service and a ready account; otherwise only
                    // the queue removals and the task apply.
                    if (downloader.serviceConnected && session.isAccountReady()) {
                        downloader.requireBinder().pauseDownloadTask(targetFileId, session)
                    }
                }
            }
        }
        Logger2.info("TrialDownloadingDialog", "[TRIAL] dialog dismiss fileId=$targetFileId")
        // Called last, so listener and handler cleanup finish before the dialog closes.
        super.dismiss()
    }
}
