/*
 * Moves the reader to a chapter while TTS is active, either directly (syncChapter) or after
 * choosing how much navigation is needed (advanceChapter). Both methods do nothing when TTS is
 * inactive. advanceChapter compares the target chapter index with the indices of the slices
 * already in the viewport to pick ZERO_NAV, SMOOTH_FOLLOW or REBUILD. Only the modes other than
 * ZERO_NAV set the target href, start navigation, schedule the auto-next runnable and navigate.
 */
package com.pelnetec.talnenia.ui.reader.readium

import v9.Logger2 as Logger
import direction.ChapterItem as NavigationTarget

class TtsChapterAdvance(
    private val activity: ReadiumReaderActivity,
    private val chapterIndex: Int,
    private val chapterId: String,
    private val speakTarget: NavigationTarget,
) {
    /**
     * This secondary constructor uses chapter index 0.
     */
    constructor(
        activity: ReadiumReaderActivity,
        chapterId: String,
        speakTarget: NavigationTarget,
    ) : this(activity, 0, chapterId, speakTarget)

    suspend fun syncChapter() {
        if (!activity.ttsActive) {
            return
        }
        // Suspends until the activity is ready; the target href and the navigation start are
        // recorded before navigateToLink runs with smooth set to false.
        activity.awaitReady("tts_chapter_sync")
        activity.setTargetHref(chapterId)
        activity.startNavigation("tts_chapter_sync")
        activity.navigator?.navigateToLink(speakTarget, false)
    }

    suspend fun advanceChapter() {
        if (!activity.ttsActive) {
            return
        }
        val zeroNav =
            if (!activity.canReuseChapters()) {
                NavigationMode.REBUILD
            } else {
                val chapterIndex2 = chapterIndex
                // Chapter indices of the slices already laid out in the viewport
                var preparedIndices: List<Int> = emptyList()
                if (activity.canReuseChapters()) {
                    val hrefIndex = activity.hrefIndex()
                    if (hrefIndex != null) {
                        val slices = activity.viewportState?.snapshot?.slices ?: emptyList()
                        // Maps each slice href to its position in hrefIndex and drops hrefs not
                        // found there (-1), so preparedIndices keeps the slice order.
                        preparedIndices = slices
                            .map { slice -> hrefIndex.indexOf(slice.href) }
                            .filter { it >= 0 }
                    }
                }
                if (chapterIndex2 < 0) {
                    NavigationMode.REBUILD
                } else {
                    val lastPrepared = preparedIndices.lastOrNull()
                    if (lastPrepared == null) {
                        NavigationMode.REBUILD
                    } else {
                        // Already laid out: no navigation; directly after the prepared ones: follow smoothly
                        when {
                            chapterIndex2 in preparedIndices -> NavigationMode.ZERO_NAV
                            // For example, with slices at indices 3 and 4: chapterIndex 4 gives
                            // ZERO_NAV, 5 gives SMOOTH_FOLLOW and 7 gives REBUILD.
                            lastPrepared + 1 == chapterIndex2 -> NavigationMode.SMOOTH_FOLLOW
                            else -> NavigationMode.REBUILD
                        }
                    }
                }
            }

        if (zeroNav != NavigationMode.ZERO_NAV) {
            activity.setTargetHref(chapterId)
            activity.startNavigation("tts_auto_next_chapter")
            activity.pendingChapterIndex = chapterIndex
            // Removing pending callbacks first leaves just one auto-next runnable queued, posted
            // 600 ms later.
            activity.handler.removeCallbacks(activity.autoNextRunnable)
            activity.handler.postDelayed(activity.autoNextRunnable, 600L)
            activity.navigator?.navigateToLink(speakTarget, zeroNav == NavigationMode.SMOOTH_FOLLOW)
        }
        Logger.info("ReadiumReaderActivity", "[READER] TTS 自动续章导航处置 advance=$zeroNav")
    }
}
