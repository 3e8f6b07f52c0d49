/*
 * Runs one follow-up step for the download screen, chosen by action. Action 0 fades
 * containerLayout from 0.2 to full alpha over 300 ms, then finishes the activity with no
 * transition animation. Action 1 starts downloading coverUrl through downloadEngine. Any other
 * value looks up the resource's FULL entry and passes it to the shared downloadCallbackHolder
 * callback before going back.
 */
package app.booknote

import android.animation.ObjectAnimator
import androidx.core.animation.doOnEnd
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.user.BookDownloadActivity
import entity.store.serializers.LicenseType

class BookDownloadRunnable(val activity: BookDownloadActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                ObjectAnimator.ofFloat(activity.containerLayout, "alpha", 0.2f, 1f)
                    .apply {
                        doOnEnd {
                            activity.finish()
                            activity.overridePendingTransition(0, 0)
                        }
                    }
                    .setDuration(300L)
                    .start()
            }

            1 -> {
                // Throws if coverUrl is null.
                activity.downloadEngine.download(activity.coverUrl!!, false)
            }

            else -> {
                val bookInfo = SdkInitializer.api().findResourceByKind(activity.resourceId!!, LicenseType.FULL)
                // When no entry is found nothing happens, and the screen stays open.
                if (bookInfo != null) {
                    BookDownloadActivity.downloadCallbackHolder?.callback?.invoke(bookInfo.toEntity())
                    activity.onBackPressed()
                }
            }
        }
    }
}
