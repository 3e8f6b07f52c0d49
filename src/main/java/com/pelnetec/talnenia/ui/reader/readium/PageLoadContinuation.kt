/*
 * Moves the pager to a requested page and loads page data for the reader. PageLoadContinuation
 * animates only to an adjacent page when a retry is requested and jumps directly in every other
 * case. The two loaders read from the same PageDataSource and fall back to a fixed page count
 * unless a refresh is requested, in which case they ask the source's counter. PageOutcomeLoader
 * turns load errors into a LoadFailure, while PageSnapshotLoader wraps the current value with its
 * hash code.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import pagedata.LoadFailure
import pagedata.LoadOutcome
import pagedata.LoadSnapshot
import pagedata.PageDataSource
import pager.PagerController
import uidispatch.UiDispatchers

class PageLoadContinuation(
    val shouldRetry: Boolean,
    val reader: FixedPageHost,
    val pageIndex: Int,
    private val pager: PagerController)
{
    suspend fun run() {
        val current = reader.currentPageIndex()
        // The pages are subtracted as Long so the difference cannot overflow Int. For example,
        // with current 4, page 5 or 3 gives 1 and animates, while page 7 gives 3 and jumps.
        if (shouldRetry && abs(pageIndex.toLong() - current) == 1L) {
            // A neighbouring page is animated on the UI dispatcher
            withContext(UiDispatchers.main) {
                pager.animateScrollToPage(pageIndex)
            }
        } else {
            // Jumps are not wrapped in withContext, so they run on the caller's dispatcher.
            pager.scrollToPage(pageIndex)
        }
    }
}

class PageOutcomeLoader(
    private val source: PageDataSource,
    private val fallbackCount: Int)
{
    suspend fun run(refresh: Boolean): Pair<LoadOutcome, Boolean> {
        // Every Throwable from load except cancellation becomes a LoadFailure; cancellation propagates.
        val outcome: LoadOutcome = try {
            source.load(refresh)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Only a refresh asks the source for a new count
            val count = if (!refresh) fallbackCount else source.pageCounter().count()
            LoadFailure(e, count)
        }
        // The refresh flag is returned with the outcome so the caller knows which kind of load
        // produced it.
        return Pair(outcome, refresh)
    }
}

class PageSnapshotLoader(
    private val source: PageDataSource,
    private val fallbackCount: Int)
{
    suspend fun run(refresh: Boolean): LoadSnapshot {
        val value = source.fetchCurrent()
        val count = if (!refresh) fallbackCount else source.pageCounter().count()
        // A null value gets hash 0.
        return LoadSnapshot(value, value?.hashCode() ?: 0, count)
    }
}
