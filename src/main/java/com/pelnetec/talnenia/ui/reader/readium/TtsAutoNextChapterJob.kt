/*
 * Loads the chapter after chapterIndex on the IO dispatcher and then either ends TTS with a prompt
 * or starts reading that chapter. A null loader result selects one of three prompt branches.
 * Otherwise the result triple supplies the next index, chapter and label, the chapter's text is
 * prepared on IO, and any content reload is awaited before the shared controller starts the
 * chapter. The activity flags and the chapter UI change only when startChapter reports success.
 */
package com.pelnetec.talnenia.ui.reader.readium

import books.BookKeys
import com.pelnetec.talnenia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import v9.Logger2 as AppLog
import app.analytics.OriginKind
import app.analytics.PlaybackFailure
import app.analytics.PlaybackReason
import playback.TtsAnalytics
import app.navigation.PromptType
import ui.toast.ToastUtils
import tts.TtsCompletionJob
import tts.TtsSingleton

/**
 * TTS 自动续下一章：在 IO 线程取下一章并准备朗读文本后起播；
 * 没有可读章节时按试读结束、空队列或全书读完分别处理。
 */
class TtsAutoNextChapterJob(
    private val chapterIndex: Int,
    private val activity: ReadiumReaderActivity,
    private val bookRef: i00.j0_2,
) {
    suspend fun run() {
        val result = withContext(Dispatchers.IO) { CurrentChapterLoader(chapterIndex, activity, bookRef).run() }
        if (result == null) {
            val controller = TtsSingleton.controller()
            val isTrial = activity.bookState().isTrial
            val hasTrialLimit = activity.bookState().trialChapterLimit != -1
            val reachedEnd = controller.reachedBookEnd
            // A trial book gets TRIAL_END when a chapter limit is set or the book end is reached.
            // Otherwise, EMPTY_TIP applies while the end has not been reached and BOOK_COMPLETED
            // applies after it. For example, a non-trial book with reachedBookEnd false gets
            // EMPTY_TIP.
            val prompt = if (isTrial && (hasTrialLimit || reachedEnd)) {
                PromptType.TRIAL_END
            } else if (!reachedEnd) {
                PromptType.EMPTY_TIP
            } else {
                PromptType.BOOK_COMPLETED
            }
            AppLog.info("ReadiumReaderActivity", "[READER] TTS 后续无可读章节 chapter=" + chapterIndex + " action=" + prompt)
            when (prompt) {
                PromptType.TRIAL_END -> activity.showTrialEnd()
                PromptType.EMPTY_TIP -> {
                    ToastUtils.show(R.string.tts_playback_empty_chapter_tip)
                    activity.stopTts(PlaybackFailure.EMPTY_QUEUE)
                    activity.exitTts()
                }
                PromptType.BOOK_COMPLETED -> {
                    // A failure while marking the book completed is swallowed, so stop tracking
                    // and the completion job still run.
                    runCatching {
                        TtsSingleton.progressStore().markCompleted(BookKeys.keyOf(activity.ttsSettings().currentBook()), true)
                    }
                    val settings = activity.ttsSettings()
                    TtsAnalytics.tracker.trackStop(PlaybackReason.FINISHED, settings::speed, TtsSingleton::currentEngineIdOrNull)
                    val onFinished = ReaderActionCallback(activity, 7)
                    // 取消上一次的收尾任务，并以当前播放代次重新启动
                    controller.completionJob?.cancel(null)
                    val generation = controller.playbackGeneration
                    controller.completionJob = controller.scope.launch {
                        TtsCompletionJob(controller, generation, onFinished).run()
                    }
                }
            }
            return
        }
        // The loader's triple is read by position as index, chapter and label, and a wrong element
        // type throws ClassCastException.
        val nextIndex = (result.first as Number).toInt()
        val nextChapter = result.second as i00.s
        val nextLabel = result.third as String
        val nextChapterKey = nextChapter.a.a.toString()

        val bridge = activity.ttsMarker
        bridge?.update(TtsEvent.TTS_CURRENT, setOf(nextChapterKey))
        bridge?.update(TtsEvent.TTS_NEXT, emptySet())

        activity.pendingTtsPosition = -1
        var title = activity.titleForHref(nextChapterKey)
        // An empty title from the href lookup falls back to the chapter's c value, and to an empty
        // string when that is null.
        if (title.isEmpty()) {
            title = nextChapter.c ?: ""
        }
        val pageData = withContext(Dispatchers.IO) { ChapterDataLoader(activity, nextChapterKey, 1).run() }
        val pageStatePrepared = pageData.first as TtsPreparedText
        val engineIds = pageData.second as Set<*>
        val subpages = pageData.third as List<*>

        // startChapter is deferred until an in-progress content reload completes, so attach and
        // start operate on the reloaded reader view.
        if (activity.isContentReloading) {
            activity.awaitContentReload("tts_auto_next_chapter")
        }
        val controller = TtsSingleton.controller()
        val resumeParagraph = controller.startParagraphFor(nextIndex, pageStatePrepared.anchor, false)
        controller.attach(activity.readerView, activity.ttsListener)
        val started = controller.startChapter(
            activity.bookId,
            nextIndex,
            0,
            nextLabel,
            pageStatePrepared.text,
            title,
            subpages = subpages,
            engineIds = engineIds,
            segments = pageStatePrepared.segments,
            anchor = pageStatePrepared.anchor,
            locator = pageStatePrepared.locator,
            startParagraph = resumeParagraph,
            fromChapter = chapterIndex,
        )
        // When startChapter declines, the method only logs, and no chapter change is tracked, the
        // paused and interrupted flags keep their values, and the chapter is not synced.
        if (!started) {
            AppLog.info("ReadiumReaderActivity", "[READER] TTS 自动续章未起播（派发后已暂停或改播） -> " + nextIndex + " " + nextChapterKey)
            return
        }
        TtsAnalytics.tracker.trackChapterChange(chapterIndex, nextIndex, OriginKind.AUTO)
        activity.isTtsPaused = false
        activity.isTtsInterrupted = false
        activity.syncTtsChapter(nextIndex)
        activity.markTtsAction("tts_auto_next_chapter")
        // The chapter advance runs on the Main dispatcher, after the flags, the chapter sync and
        // the action mark have been set.
        withContext(Dispatchers.Main) { TtsAutoChapterAdvance(activity, nextIndex, nextChapterKey, nextChapter).run() }

        AppLog.info("ReadiumReaderActivity", "[READER] TTS 自动续章 -> " + nextIndex + " " + nextChapterKey)
    }
}
