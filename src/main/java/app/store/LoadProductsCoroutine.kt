/*
 * Loads the activity chapter behind a loading dialog and renders it into the product activity.
 * After the request, refreshToken is compared with activity.loadSequence, so a result from an
 * older load is dropped without reporting or rendering. The finally block always dismisses the
 * dialog, even when the request throws. Only the current load finishes the pull-to-refresh.
 */
package app.store

import app.analytics.FinishEventRecorder
import app.analytics.OnceReporter
import app.analytics.SharedDispatchHolder
import app.network2.ApiRequestCoroutine2
import app.image.SdkConfig
import com.pelnetec.talnenia.R
import entity.store.serializers.Chapter
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import app.compat.AndroidUtils.getAppString
import app.diagnostics2.ResultKind
import app.dialog.LoadingDialog
import app.request.RequestRunner
import app.network2.RemoteFetcher
import app.tts4.SdkInitializer

internal class LoadProductsCoroutine(
    private val loadingDialog: LoadingDialog?,
    private val requestId: Long,
    private val refreshToken: Long,
    private val activity: ProductActiveActivity,
    private val viewModel: OnceReporter?,
) {
    suspend fun run() {
        try {
            loadingDialog?.show()
            if (loadingDialog != null) {
                val title = getAppString(R.string.label_dialog_loading)
                loadingDialog.contentTextView.text = title
            }

            val remote = SdkInitializer.requireSdk().core.sessionStatus
            val fetcher = RemoteFetcher(remote.b as SdkConfig)
            val chapter = RequestRunner.execute(
                remote.b,
                ApiRequestCoroutine2(0, requestId, remote),
                fetcher::fetchActivity,
            ) as Chapter?

            if (refreshToken != activity.loadSequence) {
                return
            }

            // The report happens before the null check, so a null chapter and a chapter with no
            // children both count as EMPTY, while a chapter with 3 children counts as SUCCESS.
            viewModel?.report(
                result = if ((chapter?.children?.size ?: 0) > 0) {
                    ResultKind.SUCCESS
                } else {
                    ResultKind.EMPTY
                },
                fill = { FinishEventRecorder(SharedDispatchHolder.dispatchFactory, chapter, 0).invoke(this) },
            )

            if (chapter == null) {
                return
            }

            activity.activityData = chapter
            activity.renderActivity(chapter)
        } finally {
            loadingDialog?.dismiss()
            // A stale load leaves the refresh indicator to the newer load that replaced it.
            if (refreshToken == activity.loadSequence) {
                activity.refreshLayout.finishRefresh()
            }
        }
    }
}
