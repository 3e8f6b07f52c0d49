/*
 * Runs one of four book-loading actions for a book key, picked by the case index given at
 * construction. Index 0 starts a download through DownloadFlow, and index 1 checks the shelf
 * record before running the DRM load. Index 2 loads the book with a full license, and any other
 * index loads it with a trial license.
 */
package app.shelf

import entity.store.serializers.LicenseType
import com.pelnetec.talnenia.drm.DrmLoadSuspendTask
import com.pelnetec.talnenia.tools.download.DownloadManager
import app.trial.DownloadFlow
import app.tts4.SdkInitializer

class BookDrmCheck(private val bookKey: String, private val caseIndex: Int) {

    suspend operator fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                val downloadManager = DownloadManager.currentSession()
                val task = DrmLoadSuspendTask(bookKey, 2, null)
                val listener = DownloadResultHandler(downloadManager, null, 0)
                DownloadFlow.start(task, listener, downloadManager)
            }
            1 -> {
                val shelfItem = SdkInitializer.sdk().downloadTaskDao.findByBookKey(bookKey)
                val serverId = shelfItem?.serverId
                // Only a record whose server id starts with "v2-" returns true without running the
                // DRM task. The check is case-sensitive, because ignoreCase is false. A missing
                // shelf record or a null server id falls through to the task.
                if (serverId != null && serverId.startsWith("v2-", false)) {
                    true
                } else {
                    DrmLoadSuspendTask(bookKey, 0, null).invoke()
                }
            }
            2 -> {
                SdkInitializer.sdk().bookStoreHelper.loadBook(bookKey, LicenseType.FULL)
            }
            else -> {
                // Any index other than 0, 1 or 2, negative ones included, loads the trial license.
                SdkInitializer.sdk().bookStoreHelper.loadBook(bookKey, LicenseType.TRIAL)
            }
        }
    }
}
