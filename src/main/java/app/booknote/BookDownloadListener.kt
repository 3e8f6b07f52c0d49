/*
 * Updates the download screen's views from download events. It shows the progress bar and percent
 * text when a download begins, and updates them as bytes arrive for the activity's coverUrl. It
 * hides them on completion or error, and shows a waiting prompt when there is no network. On
 * completion it schedules a BookDownloadRunnable with action 2 on the main looper one second
 * later. The listener keeps the last whole percentage in progress.
 */
package app.booknote

import android.os.Handler
import android.os.Looper
import android.view.View
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadListener
import com.pelnetec.talnenia.ui.user.BookDownloadActivity
import entity.store.serializers.Timestamp2 as DownloadEntity
import ui.toast.ToastUtils
import v9.Logger2

class BookDownloadListener(val activity: BookDownloadActivity) : DownloadListener {
    var progress = 0

    override fun onBeginning(entity: DownloadEntity) {
        activity.progressBar.visibility = View.VISIBLE
        activity.percentTextView.visibility = View.VISIBLE
        activity.promptTextView.text = activity.getString(R.string.download_finish_and_jump_prompt)
    }

    override fun onDownloadingProgress(entity: DownloadEntity, downloadSize: Long, totalSize: Long) {
        // Events for any other zone are ignored, so only the download matching coverUrl moves this
        // screen's progress.
        if (entity.zone != activity.coverUrl) return

        Logger2.d("${entity.zone}, downloadSize = $downloadSize, totalSize = $totalSize")
        // Unknown total size gives no percentage; the value is capped below 100 until completion
        val percent = when {
            totalSize <= 0 -> null
            else -> {
                ((if (downloadSize >= 0) downloadSize else 0L).toDouble() / totalSize * 100).coerceAtMost(99.0).toFloat()
            }
        }
        progress = percent?.toInt() ?: 0

        activity.progressBar.apply {
            // With no total the bar runs indeterminate and progress stays 0.
            isIndeterminate = percent == null
            setProgress(this@BookDownloadListener.progress)
        }
        activity.percentTextView.text =
            if (percent == null) activity.getString(R.string.downloading) else "$progress%"
        Logger2.d("percentTextView.text = $progress\\%")
    }

    override fun onComplete(entity: DownloadEntity) {
        activity.coverImageView.setMaskColor(0)
        activity.progressBar.visibility = View.GONE
        activity.percentTextView.visibility = View.GONE
        ToastUtils.showShortText(activity.getString(R.string.download_complete))
        Handler(Looper.getMainLooper()).postDelayed(
            BookDownloadRunnable(activity, 2),
            1000L
        )
    }

    override fun onError(entity: DownloadEntity, errorDesc: String) {
        activity.progressBar.visibility = View.GONE
        activity.percentTextView.visibility = View.GONE
        activity.failureTextView.visibility = View.VISIBLE
        activity.promptTextView.text = activity.getString(R.string.download_failure_prompt)
    }

    override fun onNetworkWaiting(entity: DownloadEntity) {
        // Also skipped when the activity is finishing or destroyed, because the steps below touch
        // its views.
        if (entity.zone != activity.coverUrl || activity.isFinishing || activity.isDestroyed) return

        activity.progressBar.visibility = View.GONE
        activity.percentTextView.visibility = View.GONE
        activity.failureTextView.visibility = View.GONE
        activity.promptTextView.setText(R.string.download_waiting_network)
    }
}
