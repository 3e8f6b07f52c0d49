/*
 * Runs one download attempt and prepares text-to-speech for the next chapter in the background.
 * downloadOnce holds the manager's semaphore only while downloadFile runs, so the semaphore limits
 * how many downloads run at once. Its outcome, success or failure, goes to pendingResult as a
 * PreparedResult. prefetchNextChapter loads the chapter text on the IO dispatcher, then drops the
 * target or launches prefetching in the controller's scope and waits for it. prefetchTarget only
 * delegates.
 */
package com.pelnetec.talnenia.tools.download

import com.pelnetec.talnenia.ui.reader.readium.ReaderNavigator
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TtsEvent
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import v9.Logger2
import direction.Locator
import app.tts.TtsPageTextSnapshot
import transfer.downloadFile
import tts.TtsPlaybackController

class TtsPrefetchCoroutine {
    suspend fun downloadOnce(manager: DownloadManager2, entry: ActiveDownload) {
        val outcome: Result<DownloadOutcome> = try {
            // Acquire sits outside the inner try, so a cancelled acquire never releases a permit
            // it doesn't hold.
            manager.semaphore.acquire()   // 获取信号量
            try {
                Result.success(manager.client.downloadFile(entry.key.account, null, entry.session))
            } finally {
                manager.semaphore.release()   // ✅ 永远释放
            }
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so this catch must come first; otherwise
            // cancellation would become a failure result and be sent.
            throw e   // ❗ 协程取消必须继续传递（不能吞）
        } catch (e: Exception) {
            Result.failure(e)
        }
        // Ordinary failures are sent too, so the consumer receives one result per attempt unless
        // cancelled.
        manager.pendingResult.send(PreparedResult(entry, outcome))
    }

    // 为下一章安排后台 TTS 预热
    suspend fun prefetchNextChapter(
        scope: CoroutineScope,
        activity: ReadiumReaderActivity,
        chapterIndex: Int,
        label: String,
        controller: TtsPlaybackController,
    ) {
        val (text, prepared, extras) = withContext(Dispatchers.IO) {
            activity.loadTtsChapter(label)
        }
        // Covers both a null and an all-whitespace chapter text.
        if (text.isNullOrBlank()) {
            // 没有可朗读的文本时撤销该章节的预热目标
            if (activity.ttsNextChapterTarget == chapterIndex) {
                // The target is reset only if it still points at this chapter, so a newer target
                // set meanwhile is kept.
                activity.ttsNextChapterTarget = -1
                activity.ttsEventSink?.dispatch(TtsEvent.TTS_NEXT, emptySet())
            }
            return
        }
        val chapterDisplayText = prepared.chapterDisplayText
        val chapter = prepared.chapter
        val playbackLabel = activity.resolvePlaybackLabel(label)
        val (avoidSet, bibleSpeeches) = extras
        val maskedRanges = prepared.maskedRanges
        val punctuationPauseMs = controller.resolvePunctuationPause(chapterIndex, chapter, true)
        // An empty display text falls back to the chapter title, or to "" when chapter is null.
        val displayText = chapterDisplayText.ifEmpty { chapter?.title ?: "" }
        LoggerHolder.logger.log(
            "reader.tts.text_prepared",
            DiagnosticContext(
                position = controller.playbackPosition,
                trigger = "prefetch",
            ),
            TtsPageTextSnapshot(chapter, chapterDisplayText, displayText, chapterIndex, punctuationPauseMs),
        )

        // 构造后台预热任务并交给 TtsPlaybackController 调度
        val prefetchJob = controller.scope.launch(Dispatchers.IO) {
            controller.prefetchChapter(
                chapter,
                displayText,
                chapterIndex,
                text,
                bibleSpeeches,
                maskedRanges,
                playbackLabel,
                avoidSet,
                punctuationPauseMs,
            )
        }
        try {
            prefetchJob.join()
        } finally {
            // If the caller's scope is cancelled while waiting, join throws, and this finally
            // cancels the job explicitly.
            if (!scope.isActive) {
                prefetchJob.cancel()
            }
        }
        Logger2.d("ReadiumReaderActivity", "[READER] TTS 下一章预热 target=$chapterIndex")
    }

    suspend fun prefetchTarget(
        scope: CoroutineScope,
        activity: ReadiumReaderActivity,
        navigator: ReaderNavigator,
        locator: Locator,
        chapterIndex: Int,
        label: String,
    ) {
        ReadiumReaderActivity.runTtsPrefetch(activity, scope, navigator, locator, chapterIndex, label)
    }
}
