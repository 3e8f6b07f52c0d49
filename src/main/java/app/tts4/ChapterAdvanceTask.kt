/*
 * Decides what to do once the current chapter's speech runs out: it loads the snapshot's book,
 * then either moves to the next chapter or ends playback. Playback ends through one of three
 * routes: trial end, no readable content, or book completed. Each route calls back into the
 * overlay's tracking, stop and trial handlers.
 */
package app.tts4

import android.util.Log
import com.pelnetec.talnenia.R
import app.analytics.PlaybackFailure
import app.analytics.TtsDiagnosticBook
import app.analytics.TtsDiagnostics
import io.sentry.android.core.AppLog
import navigation.AdvanceAction
import tts.TtsSingleton
import tts2.TtsActiveSessionSnapshot
import app.tts2.TtsUiCoordinator
import ui.toast.ToastUtils

internal suspend fun GlobalTtsOverlay.advanceChapter(
    expected: TtsActiveSessionSnapshot,
    currentIndex: Int,
    nextIndex: Int,
) {
    val loaded = prepareGlobalSession(expected, "listener.onChapterExhausted")

    val controller = TtsSingleton.requireInstance()

    // If the controller is no longer on currentIndex of the snapshot's file, nothing at all is
    // done, even when loading failed.
    if (!controller.isOnChapter(currentIndex, expected.fileId.orEmpty())) return

    if (!loaded) {
        AppLog.warn("GlobalTtsOverlay", "章节耗尽时未能装载快照书籍，停止播放")
        trackPlaybackFinished()
        stopPlaybackFromGlobalTts()
        return
    }

    val publication = expected.publication
    // A null publication or chapter list counts as zero chapters, so any nextIndex then falls
    // through to the end-of-playback decision below.
    val pathListSize = publication?.chapters?.size ?: 0

    // 试听结束拦截：下一章超出试听可见范围
    if (
        expected.isTrial &&
        expected.lastVisibleTrialChapterIndex >= 0 &&
        nextIndex > expected.lastVisibleTrialChapterIndex
    ) {
        Log.i(
            "GlobalTtsOverlay",
            "[TRIAL] global_tts_trial_content_finished current=$currentIndex next=$nextIndex " +
                "lastVisible=${expected.lastVisibleTrialChapterIndex}",
        )
        trackPlaybackFinished()
        onTrialLimitReached(expected)
        return
    }

    if (nextIndex >= 0 && nextIndex < pathListSize) {
        switchToChapter(nextIndex, currentIndex)
        return
    }

    // Tells whether anything was played since auto start; no progress means the book yielded
    // nothing to read.
    val sawProgress = TtsSingleton.isInitialized &&
        TtsSingleton.requireInstance().hasPlaybackProgressSinceAutoStart

    // Example: a trial book with lastVisibleTrialChapterIndex -1 and no progress gets EMPTY_TIP,
    // but with progress gets TRIAL_END; a non-trial book with progress gets BOOK_COMPLETED.
    val action = when {
        // 试听书籍的可听内容已耗尽，移交试听结束流程
        expected.isTrial && (expected.lastVisibleTrialChapterIndex >= 0 || sawProgress) ->
            AdvanceAction.TRIAL_END
        !sawProgress -> AdvanceAction.EMPTY_TIP
        else -> AdvanceAction.BOOK_COMPLETED
    }
    when (action) {
        AdvanceAction.TRIAL_END -> {
            Log.i(
                "GlobalTtsOverlay",
                "[TRIAL] global_tts_trial_content_finished current=$currentIndex next=$nextIndex " +
                    "pathListSize=$pathListSize",
            )
            trackPlaybackFinished()
            onTrialLimitReached(expected)
        }

        AdvanceAction.EMPTY_TIP -> {
            AppLog.warn("GlobalTtsOverlay", "起播后无可朗读内容，停止播放 current=$currentIndex")
            // 仅当快照属于当前书籍时才带上其文件 id
            val controllerBookId = expected.resourceId
            val fileId = expected.takeIf { it.resourceId == controllerBookId }?.fileId.orEmpty()
            TtsDiagnostics.tracker.reportFailure(
                TtsDiagnosticBook(controllerBookId, fileId),
                PlaybackFailure.EMPTY_QUEUE,
                TtsSingleton::currentEngineIdOrNull,
            )
            // The toast is skipped while a reader is attached.
            if (!TtsUiCoordinator.isReaderAttached) {
                ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
            }
            stopPlaybackFromGlobalTts()
        }

        AdvanceAction.BOOK_COMPLETED -> {
            AppLog.warn("GlobalTtsOverlay", "无下一章可用，停止播放")
            trackPlaybackFinished()
            stopPlaybackFromGlobalTts()
        }
    }
}
