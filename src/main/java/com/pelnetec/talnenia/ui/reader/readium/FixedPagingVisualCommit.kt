/*
 * Runs as a no-argument callback that makes a candidate page the visible page of a
 * FixedPagingView. It acts only if the pager is not destroyed, its epoch still equals the
 * generation captured here, and the candidate is still the pending target or the visual candidate.
 * It then clears loading and error state and logs the visual and display events with the input
 * time. It moves the host to the spread and may emit the end-reached event. Finally it either
 * continues toward a still-pending target or refreshes the pages.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import android.view.View
import v9.Logger2 as AppLogger
import app.reader5.PageLocator

class FixedPagingVisualCommit(
    private val pager: FixedPagingView,
    private val generation: Long,
    private val candidate: PageLocator,
    private val inputTime: Long,
    private val state: ReadiumPageView
) : Function0<Unit> {

    override fun invoke() {
        val pager = this.pager
        if (pager.destroyed) return
        // A changed epoch means this callback belongs to an earlier navigation, so it returns
        // without touching any state.
        if (generation != pager.epoch) return
        val host = pager.host
        val spreadState = pager.spreadState
        val candidate = this.candidate
        val candidateGeneration = candidate.generation
        val pageNumber = candidate.page
        // Any other candidate means navigation has already moved on, so committing this one would
        // show a stale page.
        if (spreadState.pendingTarget != candidate && spreadState.visualCandidate != candidate) return
        spreadState.currentPage = pageNumber
        spreadState.visualCandidate = null
        // The pending target is cleared only when this page is the target. An intermediate page
        // leaves the target set, so the showSpread call at the end keeps going toward it.
        if (spreadState.targetPage == pageNumber) spreadState.pendingTarget = null
        pager.transitioning = false
        pager.ready = true
        pager.pendingSpread = null
        pager.removeCallbacks(pager.hideHintTask)
        pager.loadingBar.visibility = View.GONE
        pager.errorView.visibility = View.GONE
        pager.errorIndex = null
        val uptimeMillis = SystemClock.uptimeMillis()
        AppLogger.log(
            "FixedPaging",
            StringBuilder("[FixedPaging] event=visual generation=").append(candidateGeneration)
                .append(" page=").append(pageNumber)
                .append(" input=").append(inputTime)
                .append(" uptime=").append(uptimeMillis).toString()
        )
        host.goToSpread(state)
        val lastVisibleIndex = pager.getLastVisibleIndex()
        // The end is reported once. awaitingEnd is cleared and endReached is set only when no
        // target is pending and the last visible index is the final page, for example index 9 with
        // a page count of 10.
        if (spreadState.awaitingEnd && spreadState.pendingTarget == null &&
            lastVisibleIndex == spreadState.pageCount - 1
        ) {
            spreadState.awaitingEnd = false
            spreadState.endReached = true
            host.reader.visualEvents.emit(Unit)
        }
        val displayUptimeMillis = SystemClock.uptimeMillis()
        val size = pager.pages.size
        AppLogger.log(
            "FixedPaging",
            StringBuilder("[FixedPaging] event=display generation=").append(candidateGeneration)
                .append(" page=").append(pageNumber)
                .append(" input=").append(inputTime)
                .append(" uptime=").append(displayUptimeMillis)
                .append(" resident=").append(size).toString()
        )
        val pendingTarget = spreadState.pendingTarget
        if (pendingTarget != null) {
            pager.showSpread(pendingTarget, false)
        } else {
            pager.refreshPages()
        }
    }
}
