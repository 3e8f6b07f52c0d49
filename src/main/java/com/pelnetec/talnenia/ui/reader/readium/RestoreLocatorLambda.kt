/*
 * Picks the position a reader opens at and builds the table of contents plus scripture anchors for
 * the same publication. restoreLocator tries sources in a fixed order and returns the first
 * locator it can build: an active TTS session on the resource being opened, then a note passed as
 * the "NoteEntity" intent extra, then trial-local progress, then synced database progress, and
 * finally null. Along the way it sets the activity's ttsRestored and noteRestored flags and
 * removes the note extra, so the note jump happens once. buildTocAndAnchors calls prepareChapters
 * first, maps TOC nodes to entries keyed by each href's first page index, and parses
 * META-INF/anchors.xml into reference entries.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.api.ApiHolder
import components.EventPropertyBuilder
import dao.ReadProgressDao
import database.DatabaseErrors
import database.DatabaseProvider
import direction.HighlightText
import direction.Locator
import direction.Publication
import com.pelnetec.talnenia.entity.NoteEntity
import kotlinx.serialization.decodeFromString
import app.locator.ExactMatch
import app.locator.NoMatch
import app.locator.RelocatedMatch
import app.locator.RestoreTarget
import app.locator.TextMatcher
import app.reader5.LocatorEnvelope
import app.reader5.LocatorEnvelopeJson
import app.reader5.ReaderViewMode
import v9.Logger2 as AppLogger
import app.navigation.OriginalJumpAnchor
import org.json.JSONObject
import org.w3c.dom.Element
import app.player.PlayerState
import app.epub.AppHelper
import readerdata.PreferenceProvider
import app.util5.AppUtils
import trial.ReaderStore
import tts.PlaybackUtils
import tts.TtsSingleton
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Works out where the reader opens (TTS session, note jump, trial or synced progress)
 * and builds the table of contents together with the scripture anchors.
 */
class RestoreLocatorLambda(
    val activity: ReadiumReaderActivity,
    val readerState: Publication
) {
    /**
     * Returns null when no source applies, or after reportRestoreFailure when synced progress
     * cannot be resolved to a chapter or locator.
     */
    fun restoreLocator(): Locator? {
        // This flag decides where the TTS anchor comes from: intent extras when true, otherwise
        // the live controller or the stored snapshot.
        val hasActivePlayback = activity.intent.getBooleanExtra("RestoreActiveTtsSession", false)
        // A failing session-store load yields a null snapshot instead of aborting the restore.
        val activeTtsSnapshot = runCatching {
            activity.ttsSessionStore().load()
        }.getOrNull()
        // The singleton is read only when initialized, and without a controller the state defaults
        // to IDLE.
        val activeTtsController = if (TtsSingleton.isInitialized()) TtsSingleton.requireInstance() else null
        val activeTtsState = activeTtsController?.playerStatus?.state ?: PlayerState.IDLE
        // A blank live resource id falls back to the stored session snapshot
        val boundResourceId = activeTtsController?.activeResourceId?.takeUnless { it.isBlank() }
            ?: activeTtsSnapshot?.resourceId
        // The TTS branch needs a non-blank bound resource id equal to the resource being opened
        // and a state PlaybackUtils counts as active; otherwise control falls through to the note
        // restore.
        if (!boundResourceId.isNullOrBlank() &&
            boundResourceId == activity.currentResourceId &&
            PlaybackUtils.isActiveState(activeTtsState)
        ) {
            // Missing extras default to -1, which fails the chapterIndex check below and lets
            // later sources run.
            val target = if (hasActivePlayback) {
                OriginalJumpAnchor(
                    chapterIndex = activity.intent.getIntExtra("TtsRestoreChapterIndex", -1),
                    sentenceIndex = activity.intent.getIntExtra("TtsRestoreSentenceIndex", -1),
                    startOffset = activity.intent.getIntExtra("TtsRestoreStartOffset", -1),
                    endOffset = activity.intent.getIntExtra("TtsRestoreEndOffset", -1)
                )
            } else {
                val snapshotChapterIndex = activeTtsSnapshot?.chapterIndex ?: -1
                val snapshotSentenceIndex = activeTtsSnapshot?.sentenceIndex ?: -1
                val snapshotStartOffset = activeTtsSnapshot?.sentenceStartOffset ?: -1
                val snapshotEndOffset = activeTtsSnapshot?.sentenceEndOffset ?: -1
                val liveChapterIndex = activeTtsController?.activeChapterIndex() ?: -1
                val liveSentenceIndex = activeTtsController?.activeSentenceIndex() ?: -1
                val liveStartOffset = activeTtsController?.activeStartOffset() ?: -1
                val liveEndOffset = activeTtsController?.activeEndOffset() ?: -1
                // The live position wins only when it is complete: every index non-negative and
                // end not before start, e.g. chapter 3, sentence 5, offsets 120..160 gives the
                // anchor (3, 5, 120, 160).
                if (liveChapterIndex >= 0 && liveSentenceIndex >= 0 && liveStartOffset >= 0 && liveEndOffset >= liveStartOffset) {
                    OriginalJumpAnchor(
                        chapterIndex = liveChapterIndex,
                        sentenceIndex = liveSentenceIndex,
                        startOffset = liveStartOffset,
                        endOffset = liveEndOffset
                    )
                } else if (liveChapterIndex >= 0 && liveChapterIndex != snapshotChapterIndex) {
                    OriginalJumpAnchor(
                        chapterIndex = liveChapterIndex,
                        sentenceIndex = 0,
                        startOffset = 0,
                        endOffset = 0
                    )
                } else {
                    // Snapshot fallback; an end before the start is raised to the start (start 50,
                    // end 40 gives end 50), and a missing snapshot gives chapter -1.
                    OriginalJumpAnchor(
                        chapterIndex = snapshotChapterIndex,
                        sentenceIndex = snapshotSentenceIndex,
                        startOffset = snapshotStartOffset,
                        endOffset = if (snapshotEndOffset >= snapshotStartOffset) snapshotEndOffset else snapshotStartOffset
                    )
                }
            }
            // A negative index skips the TTS restore, and getOrNull also covers an index past the
            // reading order.
            if (target.chapterIndex >= 0) {
                val chapter = readerState.manifest.readingOrder.getOrNull(target.chapterIndex)
                val baseLocator = chapter?.let { readerState.locatorFromLink(it) }
                if (chapter != null && baseLocator != null) {
                    val ttsLoc: Locator?
                    val chapterPath = chapter.href.toString()
                    // Records the chapter path under the TTS_CURRENT reason on the budgeted cache
                    // before its text is loaded.
                    activity.budgetedCache?.setReasonKeys(ReaderTaskKind.TTS_CURRENT, EventPropertyBuilder.of(chapterPath))
                    val content = activity.bookContent
                    val chapterText = content?.ensureLoaded(chapterPath)
                    val offset = target.startOffset
                    // The start offset is clamped into the text first (1500 in a 1000-char chapter
                    // becomes 1000) and turned into a progression by clampedRatio; missing text or
                    // a negative offset gives 0.0.
                    val progression = if (!chapterText.isNullOrEmpty() && offset >= 0) {
                        TextMatcher.clampedRatio(offset.coerceIn(0, chapterText.length), chapterText.length)
                    } else {
                        0.0
                    }
                    // Marks the activity as restored from TTS before returning the chapter
                    // locator.
                    activity.ttsRestored = true
                    AppLogger.info(
                        "ReadiumReaderActivity",
                        "[READER] TTS 开书恢复定位 source=" + (if (hasActivePlayback) "original" else "shelf") + " chapterIndex=" + target.chapterIndex + " offset=" + offset
                    )
                    // Only the progression of the chapter's base locator changes.
                    ttsLoc = baseLocator.copyWithLocations(progression = progression)
                    return ttsLoc
                }
            }
        }
        // The flag is set and the extra removed before decoding, so even a note that fails to
        // decode is not retried on a later restore.
        if (!activity.noteRestored) {
            val noteJson = activity.intent.getStringExtra("NoteEntity")
            if (noteJson != null) {
                activity.noteRestored = true
                activity.intent.removeExtra("NoteEntity")
                // Malformed JSON gives a null entity, and then the restore moves on to saved
                // progress.
                val noteEntity = runCatching {
                    ApiHolder.json.decodeFromString<NoteEntity>(noteJson)
                }.getOrNull()
                val noteChapter = noteEntity?.let { ReadiumReaderActivity.findChapterByHref(readerState, it.pagePath) }
                val noteBase = noteChapter?.let { readerState.locatorFromLink(it) }
                val entity = noteEntity
                if (entity != null && noteBase != null) {
                    val href = entity.pagePath
                    val content = activity.bookContent
                    // If the chapter text cannot be loaded, the note opens at its chapter start
                    // via noteBase.
                    val chapterContent = content?.runAnchored(href) { content.ensureLoaded(href) }
                    if (chapterContent != null) {
                        // Searches the note's summary around its saved offsets; an exact or
                        // relocated match supplies the start offset.
                        val matchStart = when (val range = AppUtils.findSummaryRange(entity.startOffset, entity.endOffset, entity.summary, chapterContent)) {
                            is ExactMatch -> range.start
                            is RelocatedMatch -> range.start
                            // Without a text match the chapter start is used
                            NoMatch -> return noteBase
                        }
                        val fraction = TextMatcher.clampedRatio(matchStart, chapterContent.length)
                        // buildLocator attaches text context at matchStart; the log records
                        // whether a text snippet was actually attached.
                        val noteLoc = activity.buildLocator(noteBase.copyWithLocations(progression = fraction), chapterContent, matchStart, entity.pagePath)
                        val hasTextAnchor = noteLoc.text.text != null
                        AppLogger.info(
                            "ReadiumReaderActivity",
                            "[READER] 笔记跳转定位 pagePath=" + entity.pagePath + " offset=" + matchStart + " textAnchor=" + hasTextAnchor
                        )
                        return noteLoc
                    }
                    return noteBase
                }
            }
        }
        // Errors inside the query are reported and give null; the outer runCatching also absorbs a
        // failure from obtaining the handle.
        val savedPrefProgress = runCatching {
            val handle = DatabaseProvider.handle()
            val resourceId = activity.currentResourceId
            try {
                // The session is checked open both before and after the query.
                val dao = handle.value as ReadProgressDao
                val session = dao.session()
                session.ensureOpen()
                dao.tracker.refresh()
                // A null query object yields null progress, as if nothing was saved.
                val progress = session.progressQueries(dao.table)?.findByResourceId(resourceId)
                session.ensureOpen()
                progress
            } catch (e: Throwable) {
                DatabaseErrors.report(e)
                null
            }
        }.getOrNull()
        // Local trial progress is loaded only for trial readers.
        val savedTrialProgress = if (activity.readerSettings().isTrial) {
            ReaderStore.loadTrialProgress(activity, activity.currentResourceId)
        } else {
            null
        }
        // Trial readers pick the newer of the local trial progress and the synced progress
        val progressSource = if (activity.readerSettings().isTrial) {
            val hasLocalProgress = savedTrialProgress != null
            val localUpdatedAt = savedTrialProgress?.updatedAt ?: 0L
            val hasSyncedProgress = savedPrefProgress != null
            val syncedUpdatedAt = savedPrefProgress?.lastOpenedTime ?: 0L
            // Timestamps missing from a record count as 0, and ties go to the synced record: local
            // 1000 and synced 1000 picks SYNCED_BOOK_PROGRESS.
            if (hasLocalProgress || hasSyncedProgress) {
                when {
                    !hasSyncedProgress -> ProgressSource.LOCAL_TRIAL_PROGRESS
                    !hasLocalProgress -> ProgressSource.SYNCED_BOOK_PROGRESS
                    syncedUpdatedAt >= localUpdatedAt -> ProgressSource.SYNCED_BOOK_PROGRESS
                    else -> ProgressSource.LOCAL_TRIAL_PROGRESS
                }
            } else {
                null
            }
        } else {
            null
        }
        // If the trial chapter cannot be resolved, this branch is skipped and the synced restore
        // below runs.
        if (progressSource == ProgressSource.LOCAL_TRIAL_PROGRESS && savedTrialProgress != null) {
            val boundary = activity.readerSettings().trialBoundaryIndex
            // A boundary of -1 means no limit; past it the reader opens at the end of the boundary
            // chapter, e.g. boundary 5 and pathIndex 7 gives chapter 5 at progression 1.0.
            val isPastBoundary = boundary != -1 && savedTrialProgress.pathIndex >= 0 && savedTrialProgress.pathIndex > boundary
            val chapter = readerState.manifest.readingOrder.getOrNull(if (isPastBoundary) boundary else savedTrialProgress.pathIndex)
            val lastChapterLoc = chapter?.let { readerState.locatorFromLink(it) }
            if (chapter != null && lastChapterLoc != null) {
                if (isPastBoundary) {
                    AppLogger.info(
                        "ReadiumReaderActivity",
                        "[TRIAL] 试读断点越界钳制 savedPathIndex=" + savedTrialProgress.pathIndex + " -> boundary=" + boundary
                    )
                    return lastChapterLoc.copyWithLocations(progression = 1.0)
                }
                val chapterPath = chapter.href.toString()
                val content = activity.bookContent
                val chapterContent = content?.runAnchored(chapterPath) { content.ensureLoaded(chapterPath) }
                // The saved index is clamped into the chapter text; missing or empty text gives
                // progression 0.0.
                val fraction = if (chapterContent.isNullOrEmpty()) {
                    0.0
                } else {
                    TextMatcher.clampedRatio(savedTrialProgress.indexInChapter.coerceIn(0, chapterContent.length), chapterContent.length)
                }
                AppLogger.info(
                    "ReadiumReaderActivity",
                    "[TRIAL] 试读断点续读 pathIndex=" + savedTrialProgress.pathIndex + " offset=" + savedTrialProgress.indexInChapter
                )
                return lastChapterLoc.copyWithLocations(progression = fraction)
            }
        }
        // This only logs the choice; the synced record is restored by the block below, which
        // non-trial readers also reach.
        if (progressSource == ProgressSource.SYNCED_BOOK_PROGRESS) {
            AppLogger.info(
                "ReadiumReaderActivity",
                "[TRIAL] 试读恢复使用同步进度 localUpdatedAt=" + (savedTrialProgress?.updatedAt ?: 0L) + " syncedUpdatedAt=" + (savedPrefProgress?.lastOpenedTime ?: 0L)
            )
        }
        // Reached for non-trial readers and for trial readers whose local progress was not used.
        val savedProgress = savedPrefProgress
        if (savedProgress != null) {
            // A cached native locator is only trusted while it still matches the saved path and offset
            val nativeRestore = runCatching {
                // The combined envelope key is preferred; the separate legacy keys are accepted
                // only in PAGED mode with non-blank JSON and path and an offset present, where
                // Int.MIN_VALUE marks it absent.
                val prefs = PreferenceProvider.preferences()
                val envelopeJson = prefs.getString("reader_native_loc_envelope_" + activity.currentResourceId, "") ?: ""
                val envelope = if (envelopeJson.length > 0) {
                    LocatorEnvelopeJson.parseEnvelope(envelopeJson, activity.viewMode)
                } else {
                    val locatorJson = prefs.getString("reader_native_loc_json_" + activity.currentResourceId, "") ?: ""
                    val path = prefs.getString("reader_native_loc_path_" + activity.currentResourceId, "") ?: ""
                    val offset = prefs.getInt("reader_native_loc_off_" + activity.currentResourceId, Int.MIN_VALUE)
                    val expectedMode = activity.viewMode
                    if (expectedMode == ReaderViewMode.PAGED && !locatorJson.isBlank() && !path.isBlank() && offset >= 0) {
                        LocatorEnvelope(locatorJson, path, offset, ReaderViewMode.PAGED, 1)
                    } else {
                        null
                    }
                }
                // The cached locator is used only when its path equals savedProgress.author and
                // its offset equals savedProgress.format.
                if (envelope != null && envelope.path == savedProgress.author && envelope.offset == savedProgress.format) {
                    val restored = AppHelper.parseLocator(JSONObject(envelope.locatorJson))
                    if (restored != null) {
                        // The parsed locator is returned only if its chapter is found in the
                        // publication and its href equals the cached path; otherwise a warning is
                        // logged and offset re-anchoring follows.
                        val exists = ReadiumReaderActivity.findChapterByHref(readerState, restored.href.toString()) != null
                        val locatorHref = restored.href.toString()
                        val stillConsistent = envelope.path == savedProgress.author &&
                            envelope.offset == savedProgress.format &&
                            locatorHref == envelope.path
                        if (exists && stillConsistent) {
                            AppLogger.info("ReadiumReaderActivity", "[READER] 进度恢复(原生 locator 精确回跳) href=" + restored.href + " prog=" + restored.locations.progression)
                            return restored
                        }
                        AppLogger.warn("ReadiumReaderActivity", "[READER] 原生 locator 基准失配 cachedPath=" + envelope.path + " locatorHref=" + restored.href + " exists=" + exists + "，回退 offset 重锚定")
                    }
                }
            }
            // Any exception from the cached-locator path is logged and the restore continues with
            // offset re-anchoring.
            nativeRestore.exceptionOrNull()?.let { error ->
                AppLogger.warn("ReadiumReaderActivity", "[READER] 原生 locator 恢复失败，回退 offset 重锚定 " + error)
            }
            // author holds the saved chapter href; a blank one gives no target and the restore
            // ends with "anchor_unresolved".
            val restoreTarget = when {
                savedProgress.author.isBlank() -> null
                else -> {
                    // A negative format is clamped to 0, a blank cover becomes a null summary, and
                    // progress is a percentage: 45 gives 0.45, 150 is capped at 1.0.
                    val offset = maxOf(savedProgress.format, 0)
                    val summary = savedProgress.cover?.takeIf { !it.isBlank() }
                    val progression = (savedProgress.progress / 100.0).coerceIn(0.0, 1.0)
                    RestoreTarget(
                        href = savedProgress.author,
                        offsetHint = offset,
                        summaryHint = summary,
                        progressionFallback = progression
                    )
                }
            }
            if (restoreTarget == null) {
                activity.reportRestoreFailure("anchor_unresolved")
                return null
            }
            var resolvedHref = restoreTarget.href
            var resolvedOffset = restoreTarget.offsetHint
            // href and offset are vars because the summary search below can replace them.
            var targetChapter = ReadiumReaderActivity.findChapterByHref(readerState, resolvedHref)
            if (targetChapter == null) {
                // The saved chapter is gone: search the summary in the readable chapters
                val fallbackOffset = restoreTarget.summaryHint?.takeIf { !it.isBlank() }?.let { summary ->
                    activity.bookContent?.let { content ->
                        val boundary = activity.readerSettings().trialBoundaryIndex
                        val trimEnabled = activity.readerSettings().isTrial
                        // Trial readers search only up to the boundary chapter: boundary 5 keeps
                        // the first 6 chapters, capped at the reading order size.
                        val scopedItems = if (trimEnabled && boundary >= 0) {
                            readerState.manifest.readingOrder.take(minOf(boundary + 1, readerState.manifest.readingOrder.size))
                        } else {
                            readerState.manifest.readingOrder.take(readerState.manifest.readingOrder.size)
                        }
                        val scopedHrefs = scopedItems.map { it.href.toString() }
                        val entries = ArrayList<ChapterRef>(scopedHrefs.size)
                        // Chapters whose text does not load are left out of the search.
                        content.readEntriesBatch(scopedHrefs) {
                            for (href in scopedHrefs) {
                                content.ensureLoaded(href)?.let { text -> entries.add(ChapterRef(href, text)) }
                            }
                        }
                        // The first chapter in reading order whose text matches the summary wins;
                        // the offset hint is passed as both start and end.
                        entries.firstNotNullOfOrNull { entry ->
                            val legacyText = entry.legacyText
                            when (val match = AppUtils.findSummaryRange(restoreTarget.offsetHint, restoreTarget.offsetHint, summary, legacyText)) {
                                is ExactMatch -> match.start
                                is RelocatedMatch -> match.start
                                NoMatch -> null
                            }?.let { offset -> HrefOffsetResult(entry.href, offset) }
                        }
                    }
                }
                // Without a match targetChapter stays null and the restore ends with
                // "chapter_missing".
                if (fallbackOffset != null) {
                    val oldHref = restoreTarget.href
                    val oldOffset = restoreTarget.offsetHint
                    resolvedHref = fallbackOffset.href
                    resolvedOffset = fallbackOffset.offset
                    targetChapter = ReadiumReaderActivity.findChapterByHref(readerState, resolvedHref)
                    AppLogger.info("ReadiumReaderActivity", "[READER] 进度章节重定位 oldHref=" + oldHref + " newHref=" + fallbackOffset.href + " oldOffset=" + oldOffset + " newOffset=" + fallbackOffset.offset)
                }
            }
            // Each failure reports its own reason before returning null.
            if (targetChapter == null) {
                activity.reportRestoreFailure("chapter_missing")
                return null
            }
            val baseLocator = readerState.locatorFromLink(targetChapter)
            if (baseLocator == null) {
                activity.reportRestoreFailure("locator_build_failed")
                return null
            }
            val href = resolvedHref
            val content = activity.bookContent
            val chapterContent = content?.runAnchored(href) { content.ensureLoaded(href) }
            // Re-anchors on the summary, or on "" when there is none; with no match the saved
            // offset is used, capped at the text length (1200 in a 1000-char chapter gives 1000).
            val fraction = if (chapterContent.isNullOrEmpty()) {
                0.0
            } else {
                val summaryText = restoreTarget.summaryHint ?: ""
                val matchStart = when (val range = AppUtils.findSummaryRange(resolvedOffset, resolvedOffset, summaryText, chapterContent)) {
                    is ExactMatch -> range.start
                    is RelocatedMatch -> range.start
                    NoMatch -> resolvedOffset.coerceAtMost(chapterContent.length)
                }
                TextMatcher.clampedRatio(matchStart, chapterContent.length)
            }
            AppLogger.info(
                "ReadiumReaderActivity",
                "[READER] 进度恢复 pagePath=" + resolvedHref + " offset=" + resolvedOffset + " progression=" + fraction
            )
            // The non-blank summary is attached as highlight text; without one the locator carries
            // only the progression.
            return baseLocator.copyWithLocations(progression = fraction).let { loc ->
                val summary = restoreTarget.summaryHint
                if (summary != null) loc.copy(text = HighlightText(highlight = summary)) else loc
            }
        }
        // Nothing usable was saved, so the caller gets null.
        return null
    }

    /**
     * Returns the TOC entries first and the anchor references second, as untyped lists.
     */
    fun buildTocAndAnchors(): Pair<List<Any?>, List<Any?>> {
        // Chapters are prepared before TOC items and page hrefs are read.
        ReadiumReaderActivity.prepareChapters(activity)
        val config = activity.pendingTag
        val tocNodes = readerState.manifest.tocItems.map { ReadiumReaderActivity.toTocNode(it) }
        val pageHrefs = activity.pageHrefs()
        // A page index counts as pending when it equals activity.pendingTag.
        val isPendingPage = { pageIndex: Int -> pageIndex == config }
        // First page index of every href
        val pageIndexByHref: Map<String, Int> = if (pageHrefs.isEmpty()) {
            emptyMap()
        } else {
            // Duplicate hrefs keep their first index: pages ["a", "a", "b"] map a to 0 and b to 2.
            val map = HashMap<String, Int>(pageHrefs.size)
            pageHrefs.forEachIndexed { index, href ->
                if (!map.containsKey(href)) {
                    map[href] = index
                }
            }
            map
        }
        val tocEntries = ArrayList<Any?>()
        for (node in tocNodes) {
            // Each top-level node is built with 1 as its level argument.
            tocEntries.add(ReaderSupport.buildTocEntry(node, 1, pageIndexByHref, isPendingPage))
        }
        var anchorRefs: List<Any?> = emptyList()
        val content = activity.bookContent
        if (content != null) {
            // Without book content or without the anchors file the anchor list stays empty.
            val xml = content.readTextOrNull("META-INF/anchors.xml")
            if (xml != null && ReadiumUtils.isReferenceTag(xml)) {
                val normalizeReference = { reference: String -> reference.trim() }
                if (ReadiumUtils.isReferenceTag(xml)) {
                    val references = ArrayList<Any?>()
                    try {
                        // Parsing is not namespace aware; the DOCTYPE ban is set inside
                        // runCatching so a parser that rejects the feature still parses.
                        val factory = DocumentBuilderFactory.newInstance()
                        factory.isNamespaceAware = false
                        runCatching {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                        }
                        val builder = factory.newDocumentBuilder()
                        // Kotlin's toByteArray encodes the text as UTF-8 before parsing.
                        val nodes = builder.parse(ByteArrayInputStream(xml.toByteArray()))
                            .getElementsByTagName("reference")
                        val length = nodes.length
                        for (i in 0 until length) {
                            // getElementsByTagName returns elements in document order, and
                            // anything that is not an Element is skipped.
                            val element = nodes.item(i) as? Element
                            if (element != null) {
                                val href = element.getAttribute("href")
                                val reference = element.getAttribute("reference")
                                // getAttribute returns an empty string for a missing attribute, so
                                // references lacking either attribute are dropped.
                                if (!href.isNullOrEmpty() && !reference.isNullOrEmpty()) {
                                    // A failure while adding one reference skips only that
                                    // reference.
                                    runCatching {
                                        ReadiumUtils.addReference(references, href, reference, normalizeReference)
                                    }
                                }
                            }
                        }
                        // The list is assigned only after every element is processed, so a parse
                        // exception leaves it empty.
                        anchorRefs = references
                    } catch (e: Exception) {
                        // A malformed anchors file leaves the anchor list empty
                    }
                }
                // Logs how many anchor references were parsed.
                AppLogger.info("ReadiumReaderActivity", "[READER] 经文锚点解析 books=" + anchorRefs.size)
            }
        }
        return Pair(tocEntries, anchorRefs)
    }
}
