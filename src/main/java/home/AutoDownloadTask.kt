package home

import android.util.Log
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.constants.DownloadStatus
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadSession
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import kotlinx.coroutines.CoroutineScope
import records.DownloadRecord

/**
 * The stored downloads of the signed-in account (the FileDownload rows of its database), read when
 * an auto-download starts; null once the session is closed or while no account database is open.
 */
val DownloadSession.tradeSnapshot: List<DownloadRecord>?
    get() = if (closed.get()) null else SdkInitializer.requireSdk().core.dbCache.currentUserDb()?.listDownloadRecords()

/**
 * The home screen's auto-download job: every file of [trades] that is not complete on disk, and that
 * the user did not pause or cancel, is queued again on [session] as an automatic download of the
 * current account.
 */
class AutoDownloadTask(
    private val session: DownloadSession,
    private val trigger: String,
    private val trades: List<DownloadRecord>,
    private val activity: HomeMainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val fileIds = trades
            .filter { it.status != DownloadStatus.PAUSE && it.status != DownloadStatus.CANCEL }
            .filterNot { HomeMainActivity.isCompletedFile(activity, it) }
            .mapNotNull { it.bookId?.takeUnless(String::isBlank) }
        Log.i("ShelfAutoDownload", "[auto-download] start trigger=$trigger files=${fileIds.size}")
        if (fileIds.isEmpty()) return
        session.submitUrls(fileIds, DownloadManager.currentSession())
    }
}
