/*
 * Runs one reader-activity task as a suspend function, chosen by kind each time it is invoked, and
 * returns that task's result. Several kinds share a body, and any kind not listed refreshes the
 * reader.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Coroutine bodies run for [activity], selected by [kind]; only kind 2 uses [chapterIndex].
 */
class ReaderCoroutine2(
    private val activity: ReadiumReaderActivity,
    private val kind: Int,
    private val chapterIndex: Int = 0,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            // Applying an empty list to the "wd-search" group clears its decorations. If there is
            // no reader host, nothing happens.
            0 -> {
                activity.readerHost?.applyDecorations(emptyList(), "wd-search")
                Unit
            }
            1 -> ReadiumReaderActivity.refreshReader(activity)
            // Moves to the end of the chapter at chapterIndex, with progression 1.0, then shows
            // the trial-end dialog. If the publication, the host, the link or the locator is
            // missing, including an out-of-range index that getOrNull turns into null, it does
            // nothing and still returns Unit.
            2 -> {
                val publication = activity.publication
                if (publication != null) {
                    val host = activity.readerHost
                    if (host != null) {
                        val link = publication.manifest.readingOrder.getOrNull(chapterIndex)
                        if (link != null) {
                            val locator = publication.locatorFromLink(link)
                            if (locator != null) {
                                host.goToLocator(locator.copyWithLocations(progression = 1.0), false)
                                activity.dialogHost().showTrialEndDialog()
                            }
                        }
                    }
                }
                Unit
            }
            3 -> {
                // The refresh is prepared before it is applied.
                activity.prepareRefresh()
                ReadiumReaderActivity.applyRefresh(activity)
                Unit
            }
            4 -> ReadiumReaderActivity.refreshReader(activity)
            5 -> ReadiumReaderActivity.rebuildPages(activity)
            6 -> ReadiumReaderActivity.refreshReader(activity)
            7 -> ReadiumReaderActivity.rebuildPages(activity)
            8 -> {
                // Suspends for 500 ms before running the callback; cancelling the scope during the
                // wait skips the callback.
                delay(500L)
                activity.onRefreshDelayElapsed()
                Unit
            }
            // Kinds 9 and 10 return whatever awaitReaderReady yields.
            9 -> activity.awaitReaderReady()
            10 -> activity.awaitReaderReady()
            else -> ReadiumReaderActivity.refreshReader(activity)
        }
}
