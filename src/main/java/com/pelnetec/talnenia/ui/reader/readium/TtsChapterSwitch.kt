/*
 * Moves text-to-speech playback to another chapter: it reads the chapter text and document on the
 * IO dispatcher, asks the TTS singleton to play, and only on success tracks a diagnostics event
 * and resets the activity's follow flags. A chapter with no text shows a toast and returns before
 * the document loads. In scroll mode it first waits on awaitChapterSwitch, and after playback
 * starts it scrolls to the chapter and posts the follow runnable 600 ms later.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.analytics.OriginKind
import app.analytics.TtsDiagnostics
import android.os.Handler
import com.pelnetec.talnenia.R
import direction.ChapterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2 as AppLogger
import ui.toast.ToastUtils
import tts.TtsSingleton

class TtsChapterSwitch(
    private val activity: ReadiumReaderActivity,
    private val href: String,
    private val startIndex: Int?,
    private val chapterIndex: Int,
    private val chapter: ChapterItem,
) {

    suspend fun switchChapter() {
        val followRunnable = activity.ttsFollowRunnable
        val handler: Handler = activity.mainHandler

        val chapterText = withContext(Dispatchers.IO) {
            TtsChapterStarter.readCurrentPageText(activity, href)
        }
        if (chapterText.isNullOrEmpty()) {
            ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
            return
        }
        // The activity's title for href is used first; chapter.title, then "", fills in when it is
        // empty.
        val title = activity.chapterTitleFor(href)
            .ifEmpty { chapter.title ?: "" }
        val (document, markers, ranges) =
            withContext(Dispatchers.IO) { TtsChapterStarter.loadChapterDocument(activity, href) }

        if (activity.isScrollMode) {
            activity.awaitChapterSwitch("tts_chapter_switch")
        }

        // The chapter index is read before playChapter, so the event records the chapter that was
        // playing before the switch.
        val fromIndex = startIndex ?: TtsSingleton.requireInstance().currentChapterIndex()
        val controller = TtsSingleton.requireInstance()
        // startIndex is also passed as autoContinueFrom, and the tracked event calls the switch
        // AUTO when it is non-null and USER otherwise.
        val started = controller.playChapter(
            activity.bookKey,
            chapterIndex,
            0,
            document.text,
            href,
            title,
            autoContinueFrom = startIndex,
            bookResourceId = activity.resourceId,
        )
        // playChapter can decline (the log cites pause or a replay after dispatch). In that case
        // no event is tracked and follow state stays untouched.
        if (!started) {
            AppLogger.info(
                "ReadiumReaderActivity",
                "[READER] TTS 续章未起播（派发后已暂停或改播） -> $chapterIndex $href",
            )
            return
        }
        TtsDiagnostics.tracker.trackChapterSwitch(
            fromIndex,
            chapterIndex,
            if (startIndex != null) OriginKind.AUTO else OriginKind.USER,
        )

        // The paused and pending follow flags are all cleared before the new chapter's WebView is
        // focused.
        activity.isTtsFollowPaused = false
        activity.ttsFollowPending = false
        activity.isTtsScrollPending = false
        activity.focusWebView(chapterIndex, true)
        activity.markTtsNavigation("tts_chapter_switch")

        if (activity.isScrollMode) {
            activity.scrollToHref(href)
            activity.refreshScrollAnchor("tts_chapter_switch")
            activity.pendingTtsChapterIndex = chapterIndex
            // Removing before posting leaves exactly one pending follow runnable, even when
            // switches arrive in quick succession.
            handler.removeCallbacks(followRunnable)
            handler.postDelayed(followRunnable, 600L)
            activity.chapterListController?.select(chapter, false)
        }
        AppLogger.info("ReadiumReaderActivity", "[READER] TTS 切章 -> $chapterIndex $href")
    }
}
