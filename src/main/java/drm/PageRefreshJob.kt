/*
 * Wraps one of three suspend continuations, chosen by kind. Kind 0 passes an HTTP response to the
 * license client's reader. Any other kind except 1 passes the response to the speech hub. Kind 1
 * refreshes the reader's note window instead. The timestamp and retry count are passed through to
 * the response readers, while the page refresh compares the timestamp with the activity's latest
 * refresh stamp.
 */
package drm

import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import app.speech.SpeechServiceHub
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2

class PageRefreshJob(
    private val receiver: Any,
    private val timestamp: Long,
    private val retryCount: Int,
    private val kind: Int,
) : suspend (Any?) -> Any? {

    /**
     * Builds the page-refresh form, using the activity as receiver, kind 1 and zero retries.
     */
    constructor(timestamp: Long, activity: ReadiumReaderActivity) : this(activity, timestamp, 0, 1)

    override suspend fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> refreshLicense(receiver as DrmV2LicenseClient, input as HttpResponse)
            1 -> refreshReaderPage(receiver as ReadiumReaderActivity)
            else -> refreshSpeech(receiver as SpeechServiceHub, input as HttpResponse)
        }
    }

    private suspend fun refreshLicense(apiClient: DrmV2LicenseClient, response: HttpResponse): Any? {
        return DrmV2LicenseClient.readResponse(apiClient, response, timestamp, retryCount)
    }

    private suspend fun refreshSpeech(hub: SpeechServiceHub, response: HttpResponse): Any? {
        return SpeechServiceHub.fetchSpeechAudio(hub, response, timestamp, retryCount)
    }

    private suspend fun refreshReaderPage(activity: ReadiumReaderActivity) {
        // The note window loads on the IO dispatcher, and the stamp check comes after the load
        // because a newer refresh may start while it runs.
        val noteWindow = withContext(Dispatchers.IO) {
            activity.loadNoteFoldWindow()
        }
        // 已有更新的刷新请求时丢弃本次结果
        if (timestamp < activity.pageRefreshStamp) {
            return
        }

        ReadiumReaderActivity.applyNoteFoldWindow(activity, noteWindow)
        (receiver as ReadiumReaderActivity).traceNoteWindow(
            "page_refresh",
            if (noteWindow == null) "no_window" else "applied",
            noteWindow,
            timestamp
        )

        // More than 10 notes hides the flags. With 11 notes, an empty list is applied under
        // "wd-note-flags"; with 10, the activity's current flags are applied.
        val shouldHideNoteFlags = noteWindow != null && noteWindow.notes.size > 10
        val readiumHost = activity.readiumHost
        if (readiumHost != null) {
            val decorationSnapshot = if (shouldHideNoteFlags) emptyList() else activity.noteFlagDecorations
            readiumHost.applyDecorations(decorationSnapshot, "wd-note-flags")
        }

        // Logs only when flags exist or are being hidden. The note count is -1 when no window was
        // loaded.
        if (activity.noteFlagDecorations.isNotEmpty() || shouldHideNoteFlags) {
            Logger2.info(
                "ReadiumReaderActivity",
                "[READER] 笔记旗标显隐 hideFlags=$shouldHideNoteFlags noteCount=${noteWindow?.notes?.size ?: -1} flags=${if (shouldHideNoteFlags) 0 else activity.noteFlagDecorations.size}"
            )
        }
    }
}
