/*
 * Receives TTS player events for one ReadiumReaderActivity and turns them into reader work. Start,
 * stop, resume, status, state-change and position-saved events are posted to the UI thread as
 * runnables. Chapter and sentence events act on the activity directly. Sentence progress drives
 * drift recovery, next-chapter prefetch and sentence highlighting. It shares prefetchedTtsChapter
 * and the TTS_NEXT reason key with chapter changes, which reset both. A chapter start either stops
 * at the trial boundary or launches TtsAutoNextChapterJob on the activity's lifecycle scope.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.lifecycle.lifecycleScope
import com.pelnetec.talnenia.tools.download.TtsPrefetchCoroutine
import app.tts4.ErrorReporter2
import kotlinx.coroutines.launch
import v9.Logger2 as AppLogger
import app.player.PlayerState
import tts.PlaybackListener
import tts.TtsSingleton
import app.tts2.WatchdogState

/**
 * TTS 播放监听器。
 */
class ReaderTtsCallback(private val activity: ReadiumReaderActivity) : PlaybackListener {
    override fun onPlaybackStarted() {
        activity.runOnUiThread(ReaderTaskRunnable(activity, 15))
    }

    /**
     * Marks the new chapter's href as TTS_CURRENT only when the index exists in the reading order.
     * An out-of-range index or a null reading order leaves the previous key in place.
     */
    override fun onTtsChapterChanged(chapterIndex: Int) {
        val activity = activity
        val href = activity.publication?.manifest?.readingOrder
            ?.getOrNull(chapterIndex)
            ?.href?.url?.toString()
        if (href != null) {
            activity.reasonReporter?.setReasonKeys(ReaderTaskKind.TTS_CURRENT, setOf(href))
        }
        // Resetting the marker to -1 and emptying TTS_NEXT lets sentence progress in this chapter
        // prefetch its successor again.
        activity.prefetchedTtsChapter = -1
        activity.reasonReporter?.setReasonKeys(ReaderTaskKind.TTS_NEXT, emptySet())
        if (activity.isPanelOpen || activity.activePanel != null) {
            activity.closeActivePanel("chapter_changed")
        }
        // An open panel is closed even in the background. Only navigation to the chapter is
        // skipped when the activity is not in the foreground.
        if (!activity.isInForeground) {
            return
        }
        activity.navigateToTtsChapter(chapterIndex)
    }

    override fun onPlaybackStopped() {
        activity.runOnUiThread(ReaderTaskRunnable(activity, 14))
    }

    override fun onStateChanged(oldState: PlayerState, newState: PlayerState) {
        // The generation is read when the event arrives, not when the runnable later runs on the
        // UI thread, so the runnable carries the value current at that moment.
        val route = activity.ttsGeneration
        activity.runOnUiThread(ReadiumDispatchRunnable(newState, route, activity, 0))
    }

    override fun canHandleTts(): Boolean = true

    override fun onPositionSaved() {
        val route = activity.ttsGeneration
        activity.runOnUiThread(PageTurnTask(route, activity))
    }

    override fun onResumeRequested() {
        activity.runOnUiThread(ReaderTaskRunnable(activity, 17))
    }

    override fun onTtsSentenceProgress(
        chapterIndex: Int,
        sentenceIndex: Int,
        startOffset: Int,
        endOffset: Int,
    ) {
        val activity = activity
        run {
            if (TtsSingleton.isInitialized()) {
                val controller = TtsSingleton.instance
                val watchdog = controller.driftWatchdog
                // Recovery is triggered only by a sentence event that arrives while the watchdog
                // reports RESETTING.
                if (watchdog.c == WatchdogState.RESETTING) {
                    // 漂移自愈:已标记过则只做软重置;否则先标记,再做硬重置并清除装饰。
                    val mode = if (watchdog.b) {
                        ResetMode.SOFT_RESET_ONLY
                    } else {
                        watchdog.b = true
                        watchdog.a = 0
                        watchdog.c = WatchdogState.HEALTHY
                        ResetMode.HARD_RESET_AND_CLEAR_DECORATION
                    }
                    if (mode == ResetMode.HARD_RESET_AND_CLEAR_DECORATION) {
                        activity.resetTtsDecorations()
                        activity.clearTtsHighlight()
                    }
                    // Both branches end with a at 0 and c at HEALTHY, so later sentence events
                    // skip recovery until the watchdog enters RESETTING again.
                    watchdog.a = 0
                    watchdog.c = WatchdogState.HEALTHY
                    AppLogger.log("ReadiumReaderActivity", "[READER] TTS drift自愈 recovery=$mode")
                }
            }
            val currentActivity = activity
            if (TtsSingleton.isInitialized()) {
                val ttsController = TtsSingleton.instance
                val readiumPublication = currentActivity.publication
                if (readiumPublication != null) {
                    // A null reading order gives a chapter count of 0, which makes the range check
                    // fail, so nothing is prefetched.
                    val chapterCount = readiumPublication.manifest.readingOrder?.size ?: 0
                    val sentenceCount = ttsController.sentences.size
                    val lastPrefetchedChapter = currentActivity.prefetchedTtsChapter
                    val nextChapterIndex = chapterIndex + 1
                    // Prefetch fires only near the chapter's end. With 40 sentences, index 33
                    // leaves 40-33-1 = 6 and qualifies, while index 32 leaves 7 and does not. The
                    // next index must also exist, differ from the last prefetched chapter, and the
                    // controller must not be released.
                    val shouldPrefetch =
                        nextChapterIndex in 0 until chapterCount &&
                            lastPrefetchedChapter != nextChapterIndex &&
                            sentenceCount > 0 &&
                            sentenceIndex >= 0 &&
                            sentenceCount - sentenceIndex - 1 <= 6 &&
                            !ttsController.isReleased
                    // A second bound applies: the next index must also be below
                    // importedChapterCount().
                    if (shouldPrefetch && nextChapterIndex in 0 until currentActivity.importedChapterCount()) {
                        val publication = currentActivity.publication
                        if (publication != null) {
                            val chapter = publication.manifest.readingOrder
                                ?.let { list ->
                                    list.getOrNull(nextChapterIndex)
                                }
                            val href = chapter?.href?.url?.toString()
                            if (href != null) {
                                // The index is recorded before launching, so later sentences of
                                // the same chapter fail the lastPrefetchedChapter check. This
                                // gives one prefetch per chapter until onTtsChapterChanged resets
                                // the marker.
                                currentActivity.prefetchedTtsChapter = nextChapterIndex
                                val reporter = currentActivity.reasonReporter
                                reporter?.setReasonKeys(
                                    ReaderTaskKind.TTS_NEXT,
                                    setOf(href))
                                // The previous job is cancelled before its reference is
                                // overwritten, so it is not left uncancelled and unreferenced.
                                currentActivity.prefetchJob?.cancel()
                                currentActivity.prefetchJob = currentActivity.lifecycleScope.launch(
                                    ErrorReporter2.errorCollector,
                                    block = TtsPrefetchCoroutine(
                                        currentActivity,
                                        nextChapterIndex,
                                        href,
                                        ttsController,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            val activity = activity
            // In the background, a sentence update only clears the highlight and logs. It returns
            // before the carry-over flag is read, so the flag stays set for the next foreground
            // highlight.
            if (!activity.isInForeground) {
                activity.clearTtsHighlight()
                AppLogger.log(
                    "ReadiumReaderActivity",
                    "[READER] TTS 后台句更新跳过WebView渲染 chapter=$chapterIndex sentence=$sentenceIndex offset=[$startOffset..$endOffset]",
                )
                return
            }
            // The flag is read and cleared together, so only the first foreground sentence after
            // it is set uses PAGE_HEAD_CARRY_OVER, and later ones use DEFAULT.
            val pageStart = activity.pendingPageHeadCarryOver
            activity.pendingPageHeadCarryOver = false
            activity.highlightTtsSentence(
                chapterIndex,
                startOffset,
                endOffset,
                true,
                if (pageStart) {
                    ReadiumReaderActivity.SentenceScrollMode.PAGE_HEAD_CARRY_OVER
                } else {
                    ReadiumReaderActivity.SentenceScrollMode.DEFAULT
                },
                null,
            )
        }
    }

    override fun onTtsStatus(dismissToken: Int, message: String) {
        activity.runOnUiThread(ReaderDialogRunnable(dismissToken, message, activity))
    }

    override fun onTtsChapterStart(chapterIndex: Int) {
        run {
            val currentActivity = activity
            // Chapter state is reset before the trial check, so the reset also happens for a
            // chapter that is then blocked.
            currentActivity.resetTtsChapterState()
            // 试读章节拦截:朗读跨过试读边界时弹窗拦截。
            if (currentActivity.trialInfo().isTrial) {
                val boundary = currentActivity.trialInfo().trialChapterBoundary
                // A boundary of -1 disables the check. Otherwise, reaching or passing it posts
                // ReaderTaskRunnable(…, 16) and returns without a next-chapter job. For example,
                // with boundary 5, chapter 5 is stopped and chapter 4 continues.
                if (boundary != -1 && chapterIndex >= boundary) {
                    AppLogger.log(
                        "ReadiumReaderActivity",
                        "[TRIAL] TTS 续章命中试读边界 chapter=$chapterIndex boundary=$boundary",
                    )
                    currentActivity.runOnUiThread(ReaderTaskRunnable(currentActivity, 16))
                    return
                }
            }
            // Without a publication nothing is launched. Otherwise the job runs with
            // ErrorReporter2.errorCollector as context and is kept in nextChapterJob.
            val publication = currentActivity.publication
            if (publication == null) {
                return
            }
            currentActivity.nextChapterJob = currentActivity.lifecycleScope.launch(
                ErrorReporter2.errorCollector,
                block = TtsAutoNextChapterJob(
                    chapterIndex,
                    currentActivity,
                    publication,
                ),
            )
        }
    }
}
