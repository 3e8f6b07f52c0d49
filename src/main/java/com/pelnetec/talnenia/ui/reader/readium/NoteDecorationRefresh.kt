/*
 * Refreshes note highlights for the open chapter. It reads the chapter's body text from the web
 * view, then resolves note anchors for one or more hrefs on Dispatchers.Default. It pushes the
 * resulting decorations to the navigator in two groups and redraws them for paged or
 * continuous-scroll mode. Counters for total, relocated and missed anchors are shared by reference
 * with DecorationResolver and read only after resolution, for logs and analytics. onDone runs once
 * after the decorations are applied, even when applying throws.
 */
package com.pelnetec.talnenia.ui.reader.readium

import analytics.Analytics
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import direction.Publication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import v9.Logger2 as AppLogger
import app.reader5.ReaderViewMode

internal class NoteDecorationRefresh(
    private val activity: ReadiumReaderActivity,
    private val primaryHref: String,
    private val readerTag: DiagnosticContext,
    private val onMatched: (suspend () -> Unit)?,
    private val webBridge: ReaderNavigator,
    private val onDone: (suspend () -> Unit)?,
    private val refreshReason: NavigationReason,
    private val decorationTemplate: LegacyTextOffsetMapper,
    private val scopeHolder: Publication,
) {

    suspend fun refresh() {
        // These counters are handed to DecorationResolver and read only after withContext returns,
        // so any values it sets are visible here.
        val totalCount = Ref.IntRef()
        val relocatedCount = Ref.IntRef()
        val missCount = Ref.IntRef()
        // Read before resolution starts; it is null when there is no navigator, when the script
        // fails or returns a non-string, or when the extracted text is blank.
        val chapterText = fetchChapterText()

        val spineHrefs = activity.publication?.spine
            ?.let { spine ->
                val hrefs = spine.items.map { it.href }
                // The whole spine is resolved only when the activity reports note hrefs; otherwise
                // this is null.
                hrefs.takeIf { activity.hasNoteHrefs() }
            }
        // Example: spine [a, b] with primaryHref b gives [a, b]; with no spine or no note hrefs it
        // gives [b].
        val hrefsToResolve = spineHrefs?.plus(primaryHref)?.distinct() ?: listOf(primaryHref)

        // DecorationResolver is the block run on the Default dispatcher, and its result
        // destructures into the decorations and the unassigned notes.
        val (decorations, unassignedNotes) = withContext(
            Dispatchers.Default,
            DecorationResolver(
                hrefsToResolve,
                decorationTemplate,
                activity,
                scopeHolder,
                totalCount,
                readerTag,
                relocatedCount,
                missCount,
                chapterText,
            ),
        )

        logDecorationMatchResult(totalCount, relocatedCount, missCount, decorations, unassignedNotes)
        onMatched?.invoke()
        logDecorationRequest(decorations)

        // If applying or reloading throws, onDone still runs before the error propagates, and
        // every later step is skipped.
        try {
            applyDecorationGroup(decorations, "wd-notes")
            // The colour overlay group is derived from the same decorations and sent as a separate
            // group.
            applyDecorationGroup(DecorationGrouper.colorOverlayDecorations(decorations), "wd-note-color-overlay")
            activity.refreshNoteCount()
            // A reload happens only when a completion callback was given, refresh is enabled and
            // the refresh was not caused by a page turn.
            if (onDone != null && activity.isNoteRefreshEnabled() && refreshReason != NavigationReason.PAGE_CHANGED) {
                activity.reloadNotes()
            }
        } catch (error: Throwable) {
            onDone?.invoke()
            throw error
        }

        onDone?.invoke()
        activity.unassignedNotes = unassignedNotes
        // Analytics is sent only when at least one anchor was counted.
        if (totalCount.element > 0) {
            Analytics.trackEvent(
                "reader_note_anchor_resolve",
                "engine",
                "readium",
                "resource_id",
                activity.resourceId,
                "total",
                totalCount.element.toString(),
                "relocated",
                relocatedCount.element.toString(),
                "miss",
                missCount.element.toString(),
            )
        }
        logDecorationScrollDecision(
            hrefsToResolve = hrefsToResolve,
            decorations = decorations,
            unassignedNotes = unassignedNotes,
            relocatedCount = relocatedCount,
            missCount = missCount,
        )
        // Any mode other than continuous scroll refreshes in place; continuous scroll re-renders
        // every resolved href.
        if (activity.viewMode != ReaderViewMode.CONTINUOUS_SCROLL) {
            activity.refreshPagedDecorations()
        } else {
            activity.renderScrollDecorations(hrefsToResolve, true)
            val scrollState = activity.scrollState
            if (scrollState != null) {
                // The first flag is true only past 10 scroll entries, e.g. 11 entries gives true
                // and 10 gives false.
                activity.syncScrollDecorations(scrollState.entries.size > 10, true)
            }
        }
        // The wd-note-flags group is cleared on every successful path, before the polling checks
        // below.
        logDecorationCleared()
        // Polling runs only with no onDone, refresh enabled and a reason other than a page change.
        if (onDone != null) {
            return
        }
        if (!activity.isNoteRefreshEnabled() || refreshReason == NavigationReason.PAGE_CHANGED) {
            return
        }
        // The note count may not be ready yet; poll a few times until it reports notes.
        repeat(6) {
            // There are at most six checks 50 ms apart, about 300 ms in total, and the loop stops
            // at the first positive count.
            delay(50L)
            if (activity.refreshNoteCount() > 0) {
                return
            }
        }
    }

    private suspend fun fetchChapterText(): String? {
        val chapterText = activity.navigator?.let { navigator ->
            runCatching {
                // Any script failure becomes null through runCatching instead of aborting the
                // refresh.
                navigator.callScript("document.body.textContent") as? String
            }.getOrNull()
        }
            ?.let { activity.extractText(it) }
            ?.takeIf { it.isNotBlank() }
        return chapterText
    }

    private suspend fun logDecorationMatchResult(
        totalCount: Ref.IntRef,
        relocatedCount: Ref.IntRef,
        missCount: Ref.IntRef,
        decorations: List<Decoration>,
        unassignedNotes: List<UnassignedNote>,
    ) {
        LoggerHolder.instance.log(
            "reader.decoration.match",
            readerTag,
        ) {
            put("total", totalCount.element)
            put("relocated", relocatedCount.element)
            put("miss", missCount.element)
            put("decoration_count", decorations.size)
            put("unassigned_count", unassignedNotes.size)
        }
    }

    private suspend fun logDecorationRequest(decorations: List<Decoration>) {
        LoggerHolder.instance.log(
            "reader.decoration.request",
            readerTag,
        ) {
            put("decoration_count", decorations.size)
        }
    }

    private suspend fun logDecorationScrollDecision(
        hrefsToResolve: List<String>,
        decorations: List<Decoration>,
        unassignedNotes: List<UnassignedNote>,
        relocatedCount: Ref.IntRef,
        missCount: Ref.IntRef,
    ) {
        // In this line, flags= reports the number of unassigned notes.
        AppLogger.debug(
            TAG,
            "[READER] 笔记装饰刷新 hrefs=$hrefsToResolve count=${decorations.size} flags=${unassignedNotes.size} relocated=${relocatedCount.element} miss=${missCount.element}",
        )
    }

    private suspend fun applyDecorationGroup(
        decorations: List<Decoration>,
        group: String,
    ) {
        // Each call sends one named group; refresh sends wd-notes first, then the colour overlay.
        webBridge.applyDecorations(decorations, group)
    }

    private suspend fun logDecorationCleared() {
        activity.clearDecorations(readerTag, "wd-note-flags", null)
        AppLogger.debug(TAG, "[READER] decoration group cleared group=wd-note-flags")
    }

    private companion object {
        /**
         * This uses the activity's tag, so these debug lines appear alongside the activity's own.
         */
        const val TAG = "ReadiumReaderActivity"
    }
}
