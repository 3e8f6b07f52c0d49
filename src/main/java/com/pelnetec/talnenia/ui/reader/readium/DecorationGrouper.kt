/*
 * Supplies the reader screen of a Readium-based EPUB reader with three kinds of pieces: CSS and
 * HTML snippets for note, TTS and search decorations, the Intent and trial Bundle that open
 * ReadiumReaderActivity, and renditions and a navigator built from a Publication. openReader
 * passes each request through a click throttle, builds the Intent with createReaderIntent on an IO
 * coroutine and starts the activity on Main. The rendition builders check profile, layout and
 * content protection, cut the reading order to the trial chapter limit and report refusals as
 * Result failures. createNavigator wraps a fixed-layout rendition in a FixedLayoutNavigator whose
 * mode follows the instance field kind. The landing helpers and computeScrollTarget compare
 * reported positions with an expected window or viewport to choose a page turn, a relation or a
 * scroll target, and isDrmProtected inspects a container's META-INF entries.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import androidx.lifecycle.LifecycleCoroutineScope
import com.bumptech.glide.e_2
import com.pelnetec.talnenia.base.AppCoroutineContexts
import com.pelnetec.talnenia.base.IntervalThrottle
import com.pelnetec.talnenia.drm.EncryptionPolicy
import com.pelnetec.talnenia.tools.download.ReaderFontRegistry
import com.pelnetec.talnenia.ui.read.LocationCallback
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import v9.Logger2 as AppLog
import navigation.OpenTrace
import app.navigator.Decoration
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.preferences.Fit
import app.model.serial.ReadingProgression
import entity.store.serializers.LayoutType as Layout
import direction.Locator
import direction.Publication
import org.readium.r2.shared.publication.services.ContentProtectionService
import org.readium.r2.shared.publication.services.PositionsService
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.ContainerAsset
import parsing.EncryptionXml
import reader.ReaderCallbacks
import app.reader5.ReaderViewMode
import telemetry.ReaderOpenPayload
import telemetry.Telemetry
import ui.ReaderUiState

/**
 * Implements LocationCallback; within this class kind is read only by createNavigator, where 6
 * selects paged mode and any other value selects continuous scroll.
 */
class DecorationGrouper(
    @JvmField val kind: Int
) : LocationCallback {
    companion object {
        /**
         * Shared instances with kind 0, 1 and 4; none equals 6, so createNavigator called on any
         * of them takes the CONTINUOUS_SCROLL branch.
         */
        @JvmField
        val pagedVariant: DecorationGrouper = DecorationGrouper(0)

        @JvmField
        val fixedVariant: DecorationGrouper = DecorationGrouper(1)

        @JvmField
        val scrollVariant: DecorationGrouper = DecorationGrouper(4)

        /**
         * Returns one CSS block for the wd-notes, wd-tts and wd-search groups. It gives them
         * multiply blending in an isolated stacking context and shifts varsClass elements one
         * pixel left with two pixels of right padding. It hides the TTS group while the root
         * carries data-wd-tts-paint-pending="1". When the root's inline style contains
         * readium-night-on, it restores normal blending and moves varsClass elements behind with
         * z-index -1.
         */
        @JvmStatic
        fun buildGroupStyles(varsClass: String): String {
            val groups = listOf("wd-notes", "wd-tts", "wd-search")
            // Example: wd-tts becomes [data-group="wd-tts"], and the three selectors are joined
            // with ", " into one rule.
            val selectors = groups.map { "[data-group=\"$it\"]" }
            val activeSelectors = selectors.joinToString(", ")
            // Night mode turns the blend effect off for the same groups
            val nightSelectors = selectors.joinToString(", ") { ":root[style*=\"readium-night-on\"] $it" }

            // The night rules override the earlier ones because their :root prefix raises selector
            // specificity, not only because they come later; trimIndent strips the shared leading
            // indentation of the literal.
            return """
            ${activeSelectors} {
                isolation: isolate;
                mix-blend-mode: multiply;
            }
            .${varsClass} {
                margin-left: -1px;
                padding-right: 2px;
                box-sizing: border-box;
            }
            :root[data-wd-tts-paint-pending="1"] [data-group="wd-tts"] {
                visibility: hidden;
            }
            ${nightSelectors} {
                isolation: auto;
                mix-blend-mode: normal;
            }
            :root[style*="readium-night-on"] .${varsClass} {
                z-index: -1;
            }
        """.trimIndent()
        }

        /**
         * Packs trial-mode extras under fixed keys, with IsTrialMode always true. A null title,
         * cover or author is stored as a null value rather than left out. createReaderIntent
         * merges this Bundle into the Intent with putExtras.
         */
        @JvmStatic
        fun buildTrialBundle(
            productType: Int,
            productId: Long,
            bookTitle: String?,
            bookCover: String?,
            bookAuthor: String?
        ): Bundle {
            val bundle = Bundle()
            bundle.putBoolean("IsTrialMode", true)
            bundle.putLong("TrialProductId", productId)
            bundle.putInt("TrialProductType", productType)
            bundle.putString("TrialBookTitle", bookTitle)
            bundle.putString("TrialBookCover", bookCover)
            bundle.putString("TrialBookAuthor", bookAuthor)
            return bundle
        }

        /**
         * Makes one overlay per decoration whose style is Decoration.Style.Highlight and skips
         * every other style. The overlay's id gains the color-overlay: prefix, the highlight tint
         * moves into a ColorOverlayStyle, and all other fields come from copy. Example: a
         * highlight with id n1 yields an overlay with id color-overlay:n1. An empty input returns
         * an empty list.
         */
        @JvmStatic
        fun colorOverlayDecorations(decorations: List<Decoration>): ArrayList<Decoration> {
            val overlays = ArrayList<Decoration>()

            for (decoration in decorations) {
                val style = decoration.style as? Decoration.Style.Highlight ?: continue
                overlays.add(
                    decoration.copy(
                        id = "color-overlay:${decoration.id}",
                        style = ColorOverlayStyle(style.tint)
                    )
                )
            }
            return overlays
        }

        /**
         * Returns a wd-note-color-overlay div whose background is the e_2.f0 result for argb,
         * marked !important. escapedIdAttribute already ends in a space, so a null id leaves only
         * the style attribute after the class.
         */
        @JvmStatic
        fun buildColorOverlayHtml(argb: Int, id: String?): String {
            val draw = escapedIdAttribute(id)
            return """<div class="wd-note-color-overlay" ${draw}style="background-color: ${e_2.f0(argb, null)} !important;"></div>"""
        }

        /**
         * Builds an explicit Intent for ReadiumReaderActivity. pendingNoteJson is added under
         * NoteEntity only when it is non-null and non-empty, jumpStep only when non-empty and
         * trialArgs only when non-null, so otherwise the activity finds those keys absent. The TTS
         * restore flags and the four indices are always written; openReader defaults the indices
         * to -1.
         */
        @JvmStatic
        fun createReaderIntent(
            context: Context,
            bookFilePath: String,
            bookId: String,
            initialLocation: String?,
            pendingNoteJson: String?,
            jumpStep: String,
            trialArgs: Bundle?,
            restoreActiveTtsSession: Boolean,
            resumeTtsOnRestore: Boolean,
            ttsRestoreChapterIndex: Int,
            ttsRestoreSentenceIndex: Int,
            ttsRestoreStartOffset: Int,
            ttsRestoreEndOffset: Int,
            openRequestedAtMs: Long
        ): Intent {
            return Intent(
                context,
                ReadiumReaderActivity::class.java
            ).apply {
                putExtra("BookFilePath", bookFilePath)
                putExtra("BookId", bookId)
                // The initial location travels under the ResourceId key, which openReader fills
                // from its resourceId parameter.
                putExtra("ResourceId", initialLocation)
                putExtra("OpenRequestedAtMs", openRequestedAtMs)
                pendingNoteJson?.takeIf { it.isNotEmpty() }?.let { putExtra("NoteEntity", it) }
                if (jumpStep.isNotEmpty()) {
                    putExtra("jumpStep", jumpStep)
                }
                if (trialArgs != null) {
                    putExtras(trialArgs)
                }
                putExtra("RestoreActiveTtsSession", restoreActiveTtsSession)
                putExtra("ResumeTtsOnRestore", resumeTtsOnRestore)
                putExtra("TtsRestoreChapterIndex", ttsRestoreChapterIndex)
                putExtra("TtsRestoreSentenceIndex", ttsRestoreSentenceIndex)
                putExtra("TtsRestoreStartOffset", ttsRestoreStartOffset)
                putExtra("TtsRestoreEndOffset", ttsRestoreEndOffset)
            }
        }

        @JvmStatic
        fun openReader(
            context: Context,
            bookFilePath: String,
            bookId: String,
            resourceId: String?,
            noteEntity: String? = null,
            jumpStep: String = "",
            trialArgs: Bundle? = null,
            restoreActiveTtsSession: Boolean = false,
            resumeTtsOnRestore: Boolean = false,
            ttsRestoreChapterIndex: Int = -1,
            ttsRestoreSentenceIndex: Int = -1,
            ttsRestoreStartOffset: Int = -1,
            ttsRestoreEndOffset: Int = -1,
            openTrace: OpenTrace?
        ) {
            // Taken before the throttle check and the IO dispatch, then carried into the Intent as
            // OpenRequestedAtMs.
            val openRequestedAtMs = System.currentTimeMillis()
            val source = context.javaClass.simpleName
            // The trace id is the third element of openTrace.context read as String?, or an empty
            // string when the trace or that element is null.
            val traceId = (openTrace?.context?.third as String?) ?: ""
            val verdict = IntervalThrottle.userClickVerdict()
            val accepted = verdict.accepted
            // Every request is recorded, including those the throttle rejects, with the verdict
            // and the time since the last click in the detail text.
            Telemetry.logger.record(
                "reader.open.request",
                ReaderOpenPayload(traceId = traceId, resourceId = resourceId ?: "", source = source)
            ) { "accepted=${verdict.accepted} sinceLastClickMs=${verdict.sinceLastClickMs}" }
            // A rejected request is logged with its source and resource id and then dropped; it is
            // not queued or retried.
            if (!accepted) {
                ("[ReaderOpen] drop reason=fastClick sinceLastClickMs=${verdict.sinceLastClickMs} source=$source" +
                    " resourceId=$resourceId").let { AppLog.i("ReaderOpenRequestGate", it) }
            }
            if (!accepted) {
                return
            }
            // A new CoroutineScope on Dispatchers.IO, combined with
            // AppCoroutineContexts.launchContext, builds the Intent off the main thread;
            // startActivity is then moved to Main with withContext.
            CoroutineScope(Dispatchers.IO).launch(AppCoroutineContexts.launchContext) {
                val intent = createReaderIntent(
                    context,
                    bookFilePath,
                    bookId,
                    resourceId,
                    noteEntity,
                    jumpStep,
                    trialArgs,
                    restoreActiveTtsSession,
                    resumeTtsOnRestore,
                    ttsRestoreChapterIndex,
                    ttsRestoreSentenceIndex,
                    ttsRestoreStartOffset,
                    ttsRestoreEndOffset,
                    openRequestedAtMs
                )
                withContext(Dispatchers.Main) {
                    context.startActivity(intent)
                }
            }
        }

        /**
         * Returns a wd-note-highlight div. With useSystemAccentTint the background is the CSS
         * variable --wd-tts-highlight-tint, and the e_2.f0 color applies only when that variable
         * is undefined; otherwise the color is used directly. spanId goes through
         * escapedIdAttribute.
         */
        @JvmStatic
        fun buildHighlightHtml(
            spanId: String?,
            color: Int,
            useSystemAccentTint: Boolean
        ): String {
            val backgroundColor =
                if (useSystemAccentTint) "var(--wd-tts-highlight-tint, ${e_2.f0(color, null)})"
                else e_2.f0(color, null)
            val draw = escapedIdAttribute(spanId)
            return """<div class="wd-note-highlight" ${draw}style="background-color: $backgroundColor !important;"></div>"""
        }

        /** Returns at most the first 16 characters of the first sentence found within 512 characters of [offset]. */
        @JvmStatic
        fun leadingSentenceSpan(offset: Int, text: String, boundaries: List<*>): TextSpan? {
            if (text.isNotEmpty()) {
                // offset is clamped into [0, text.length], and the Long sum keeps start + 512 from
                // overflowing Int. Example: for 100 characters and offset 90 the scan covers 90 to
                // 100; offset -5 starts at 0.
                val start = offset.coerceIn(0, text.length)
                val end = minOf(start.toLong() + 512, text.length.toLong()).toInt()
                // Only the first segment is used, and boundaries is passed to SentenceSegmenter
                // unchanged.
                val span = SentenceSegmenter.segment(text, start, end, boundaries).firstOrNull()
                if (span != null) {
                    val spanStart = span.start
                    // Example: a sentence from 40 to 90 gives TextSpan(40, 56), and one from 40 to
                    // 50 gives TextSpan(40, 50). A segment whose end is not past its start returns
                    // null.
                    var spanEnd = spanStart + 16
                    if (spanEnd > span.end) {
                        spanEnd = span.end
                    }
                    if (spanEnd > spanStart) {
                        return TextSpan(spanStart, spanEnd)
                    }
                }
            }
            return null
        }

        /**
         * Chooses whether a character-window landing needs one more page turn, and in which
         * direction. The answer is NONE unless the support level is CHAR_WINDOW, the window came
         * from PROBE (compared by diagnosticName), the actual locator has an href, and that href
         * without its fragment equals the expected one. A chapterCount of 0 or less, or a chapter
         * index outside it, also gives NONE.
         */
        @JvmStatic
        fun resolveLandingTarget(landing: Landing, retryCount: Int): PendingDirection {
            val chapterCount = landing.chapterCount
            val chapterIndex = landing.chapterIndex
            if (landing.supportLevel != LocatorSupportLevel.CHAR_WINDOW) return PendingDirection.NONE
            if (landing.windowSource != WindowSource.PROBE.diagnosticName) return PendingDirection.NONE
            val actualHref = landing.actual?.href ?: return PendingDirection.NONE
            // Example: expected ch2.xhtml#a and actual ch2.xhtml#b match after the fragment is
            // cut; ch3.xhtml does not.
            if (actualHref.substringBefore('#') != landing.expectedHref.substringBefore('#')) {
                return PendingDirection.NONE
            }
            if (chapterCount > 0 && chapterIndex >= 0 && chapterIndex < chapterCount) {
                val charOffset = landing.charOffset
                val windowStart = landing.windowStart
                val windowEnd = landing.windowEnd
                // Two or more retries, a negative offset or an inverted window give NONE. A window
                // bound below 0 is skipped rather than rejected. Example: offset 300 with window
                // 120..280 is GO_FORWARD, with window 350..600 it is GO_BACKWARD, and with start
                // -1 and end 280 only the forward test applies.
                val direction = when {
                    retryCount >= 2 -> PendingDirection.NONE
                    charOffset < 0 -> PendingDirection.NONE
                    else -> {
                        val hasStart = windowStart >= 0
                        val hasEnd = windowEnd >= 0
                        when {
                            hasStart && hasEnd && windowEnd < windowStart -> PendingDirection.NONE
                            hasStart && charOffset < windowStart -> PendingDirection.GO_BACKWARD
                            hasEnd && charOffset > windowEnd -> PendingDirection.GO_FORWARD
                            else -> PendingDirection.NONE
                        }
                    }
                }
                // Never turn past the first or the last chapter
                return when (direction) {
                    // Example: chapterIndex 0 of 5 turns GO_BACKWARD into NONE, and chapterIndex 4
                    // of 5 does the same to GO_FORWARD.
                    PendingDirection.GO_BACKWARD ->
                        direction.takeIf { chapterIndex > 0 } ?: PendingDirection.NONE
                    PendingDirection.GO_FORWARD ->
                        direction.takeIf { chapterIndex < chapterCount - 1 } ?: PendingDirection.NONE
                    PendingDirection.NONE -> direction
                }
            }
            return PendingDirection.NONE
        }

        /**
         * Relates a landing to its target. CHAR_WINDOW tests charOffset against the inclusive
         * window and answers UNKNOWN for a negative offset, a negative start or an inverted
         * window. PAGE_IDENTITY compares hrefs without fragments, and UNSUPPORTED is always
         * UNKNOWN. Unlike resolveLandingTarget, neither the window source nor the href is checked
         * for CHAR_WINDOW. Example: with window 100..200, offset 200 is INSIDE and 201 is AFTER.
         */
        @JvmStatic
        fun classifyLanding(landing: Landing): PositionRelation = when (landing.supportLevel) {
            LocatorSupportLevel.CHAR_WINDOW -> {
                val charOffset = landing.charOffset
                val windowStart = landing.windowStart
                val windowEnd = landing.windowEnd
                when {
                    charOffset < 0 || windowStart < 0 || windowEnd < windowStart -> PositionRelation.UNKNOWN
                    charOffset < windowStart -> PositionRelation.BEFORE
                    charOffset > windowEnd -> PositionRelation.AFTER
                    else -> PositionRelation.INSIDE
                }
            }
            LocatorSupportLevel.PAGE_IDENTITY -> {
                val expectedHref = landing.expectedHref
                val actualHref = landing.actual?.href
                when {
                    expectedHref.isBlank() || actualHref == null ||
                        actualHref.isBlank() -> PositionRelation.UNKNOWN
                    // Example: expected ch3.xhtml#p2 and actual ch3.xhtml#p9 give INSIDE; actual
                    // ch4.xhtml gives OTHER_PAGE.
                    actualHref.substringBefore('#') == expectedHref.substringBefore('#') -> PositionRelation.INSIDE
                    else -> PositionRelation.OTHER_PAGE
                }
            }
            LocatorSupportLevel.UNSUPPORTED -> PositionRelation.UNKNOWN
        }

        /**
         * Tint of a Decoration.Style.Tinted style; any other style yields 0.
         */
        @JvmStatic
        fun decorationTint(decoration: Decoration): Int =
            (decoration.style as? Decoration.Style.Tinted)?.tint ?: 0

        /**
         * Returns a wd-note-underline div drawn as a 2px solid bottom border in the e_2.f0 color,
         * with the escaped id attribute when id is non-null.
         */
        @JvmStatic
        fun buildUnderlineHtml(color: Int, id: String?): String {
            val draw = escapedIdAttribute(id)
            return """<div class="wd-note-underline" ${draw}style="border-bottom: 2px solid ${e_2.f0(color, null)} !important;"></div>"""
        }

        /**
         * '&' must be replaced first or the entities added after it would be escaped twice.
         * Example: a"b gives data-wd-id="a&quot;b" followed by a space. A null id gives "".
         */
        @JvmStatic
        fun escapedIdAttribute(id: String?): String =
            id?.let {
                "data-wd-id=\"" +
                    it.replace("&", "&amp;", false)
                        .replace("<", "&lt;", false)
                        .replace(">", "&gt;", false)
                        .replace("\"", "&quot;", false) +
                    "\" "
            }.orEmpty()
    }

    /**
     * Takes no action on the selected range.
     */
    override fun onRangeSelected(
        resourceId: String?,
        sentenceIndex: Int,
        startIndex: Int,
        endIndex: Int
    ) {
    }

    /**
     * Decides whether a sentence must be scrolled into the band the top and bottom insets leave in
     * the viewport, then scrolls. A missing or inconsistent geometry gives GEOMETRY_UNAVAILABLE.
     * When no scroll is needed the outcome is a clamp or ALREADY_VISIBLE. Otherwise the scroll
     * runs only while promptStatus reports VALID.
     */
    suspend fun computeScrollTarget(
        navigator: ReaderNavigator,
        locator: Locator,
        topInsetCssPx: Int,
        bottomInsetCssPx: Int,
        safeMarginCssPx: Int,
        promptStatus: () -> PromptStatus
    ): PageTurnResult {
        val geometry = navigator.sentenceScrollGeometry(locator)
            ?: return PageTurnResult(ScrollOutcome.GEOMETRY_UNAVAILABLE, null, null)
        val sentenceTop = geometry.sentenceTop
        val maxScrollY = geometry.maxScrollY
        val currentScrollY = geometry.currentScrollY
        // The starting decision keeps the current position, with a negative currentScrollY floored
        // to 0, and stands unless a later step replaces it.
        var decision = LandingDecision(
            needScroll = false,
            targetScrollYPx = if (currentScrollY < 0) 0 else currentScrollY,
            isClampedAtDocumentTop = false,
            isClampedAtDocumentBottom = false
        )
        // Same values marked not computable; used for a non-positive viewport, negative scroll
        // values, a sentence whose bottom lies above its top, or no usable height.
        val unavailable = decision.copy(isLandingComputable = false)
        val viewportHeight = geometry.viewportHeight
        if (viewportHeight > 0 && currentScrollY >= 0 && maxScrollY >= 0) {
            val sentenceBottom = geometry.sentenceBottom
            if (sentenceBottom >= sentenceTop) {
                // Negative insets count as 0. Example: viewport 800, top inset 60 and bottom inset
                // 40 leave usableHeight 700, so the safe band runs from 60 to 760 in viewport
                // coordinates.
                val top = if (topInsetCssPx < 0) 0 else topInsetCssPx
                val usableHeight = viewportHeight - top - (if (bottomInsetCssPx < 0) 0 else bottomInsetCssPx)
                if (usableHeight > 0) {
                    // Scroll only when the sentence leaves the visible safe area
                    if (sentenceTop - currentScrollY < top || sentenceBottom - currentScrollY > top + usableHeight) {
                        // The margin is capped at half the usable height. Example: sentenceTop
                        // 2000, top 60, margin 24 and usableHeight 700 give desired 1916; with
                        // maxScrollY 1500 the target is 1500 and clampedBottom is true.
                        val desired = sentenceTop - top - safeMarginCssPx.coerceIn(0, usableHeight / 2)
                        val target = desired.coerceIn(0, maxScrollY)
                        val clampedTop = desired < 0
                        val clampedBottom = desired > maxScrollY
                        // When the target equals the current position no scroll is needed, but the
                        // clamp flags are kept so the outcome can report the document edge.
                        if (target == currentScrollY) {
                            decision = decision.copy(
                                isClampedAtDocumentTop = clampedTop,
                                isClampedAtDocumentBottom = clampedBottom
                            )
                        } else if (clampedTop || clampedBottom || abs(target - currentScrollY) >= 8) {
                            decision = LandingDecision(
                                needScroll = true,
                                targetScrollYPx = target,
                                isClampedAtDocumentTop = clampedTop,
                                isClampedAtDocumentBottom = clampedBottom
                            )
                        }
                    }
                } else {
                    decision = unavailable
                }
            } else {
                decision = unavailable
            }
        } else {
            decision = unavailable
        }
        if (!decision.isLandingComputable) {
            return PageTurnResult(ScrollOutcome.GEOMETRY_UNAVAILABLE, geometry, decision)
        }
        if (!decision.needScroll) {
            val outcome = when {
                decision.isClampedAtDocumentTop -> ScrollOutcome.CLAMPED_AT_DOCUMENT_TOP
                decision.isClampedAtDocumentBottom -> ScrollOutcome.CLAMPED_AT_DOCUMENT_BOTTOM
                else -> ScrollOutcome.ALREADY_VISIBLE
            }
            return PageTurnResult(outcome, geometry, decision)
        }

        // promptStatus is read only after the geometry work and just before dispatch, so a prompt
        // that was superseded or dismissed in the meantime never scrolls.
        when (promptStatus()) {
            PromptStatus.SUPERSEDED -> return PageTurnResult(ScrollOutcome.STALE_SUPERSEDED, geometry, decision)
            PromptStatus.DISMISSED -> return PageTurnResult(ScrollOutcome.STALE_DISMISSED, geometry, decision)
            PromptStatus.VALID -> {
                // The scroll goes to the resource href from the same geometry that was measured; a
                // false return becomes DISPATCH_FAILED.
                val scrolled = navigator.scrollTo(geometry.resourceHref, decision.targetScrollYPx)
                if (!scrolled) {
                    return PageTurnResult(ScrollOutcome.DISPATCH_FAILED, geometry, decision)
                }
            }
        }
        // At most one clamp flag is set, since maxScrollY is at least 0 here and desired cannot be
        // both below 0 and above it; a clamped scroll reports the clamp instead of SCROLLED.
        val outcome = when {
            decision.isClampedAtDocumentTop -> ScrollOutcome.CLAMPED_AT_DOCUMENT_TOP
            decision.isClampedAtDocumentBottom -> ScrollOutcome.CLAMPED_AT_DOCUMENT_BOTTOM
            else -> ScrollOutcome.SCROLLED
        }
        return PageTurnResult(outcome, geometry, decision)
    }

    /**
     * Builds a continuous-scroll rendition for a reflowable EPUB. It requires EPUB conformance, a
     * layout that is absent or reflowable, a non-empty reading order, no restricted content
     * protection and a PositionsService. If any is missing it returns
     * RendererUnavailableException. The start locator is kept inside the trial chapter range, and
     * a failed rendition state becomes an IllegalStateException inside Result.failure.
     */
    suspend fun createScrollRendition(
        activity: ReadiumReaderActivity,
        publication: Publication,
        initialLocator: Locator?,
        preferences: EpubPreferences,
        lifecycleScope: LifecycleCoroutineScope,
        actionModeCallback: ActionMode.Callback,
        uiState: ReaderUiState,
        trialChapterLimit: Int,
        isTrialMode: Boolean,
        callbacks: ReaderCallbacks
    ): Result<ScrollRendition> {
        val application = activity.applicationContext as Application
        // Regex path patterns served as assets: anything under wd/ and under fonts/.
        val servedAssets = persistentListOf<String>().addAll(listOf("wd/.*", "fonts/.*"))
        val webSettings = ReadiumWebSupport.defaultWebSettings()
        val fontBuilder = cz.g_2()
        fontBuilder.a = persistentListOf()
        // ReaderFontRegistry.declare receives fontBuilder after its a list is reset to empty, and
        // that list then feeds the configuration.
        ReaderFontRegistry.declare(fontBuilder)
        val configuration = oz.d_2(servedAssets, webSettings, cz.d_2(fontBuilder.a))
        val factory: a8.i_2? =
            if (publication.conformsTo(Publication.Profile.EPUB)) {
                val layout = publication.metadata.layout
                if ((layout == null || layout == Layout.REFLOWABLE) && publication.readingOrder.isNotEmpty()) {
                    val protection = publication.findService(ContentProtectionService::class)
                    if (protection == null || !protection.isRestricted) {
                        publication.findService(PositionsService::class)
                            ?.let { a8.i_2(application, publication, it, configuration) }
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        if (factory == null) {
            // A missing PositionsService is reported first, even when another condition also
            // failed; every other refusal gives scroll_factory_unavailable.
            val reason = if (publication.findService(PositionsService::class) == null) {
                "scroll_positions_missing"
            } else {
                "scroll_factory_unavailable"
            }
            return Result.failure(
                RendererUnavailableException(
                    reason,
                    "\u51fa\u7248\u7269\u4e0d\u6ee1\u8db3\u5b98\u65b9\u4e0a\u4e0b\u6eda\u52a8\u6e32\u67d3\u6761\u4ef6"
                )
            )
        }
        val webPreferences = a8.i_2.k(factory, ReadiumWebSupport.toWebPreferences(preferences)).a().b
        // Starts at the given locator, else at the first reading-order link; when neither yields a
        // locator the call fails with IllegalArgumentException.
        var startLocator: Locator = initialLocator
            ?: publication.readingOrder.firstOrNull()?.let { publication.locatorFromLink(it) }
            ?: return Result.failure(
                IllegalArgumentException("\u51fa\u7248\u7269\u7f3a\u5c11\u53ef\u5b9a\u4f4d\u7684\u9605\u8bfb\u8d44\u6e90")
            )
        val readingOrder = publication.readingOrder
        // readingOrder is non-empty here because an empty one already returned through the null
        // factory, which keeps the coerceIn range valid. Example: limit 0 allows only the first
        // chapter; limit 50 on a 12-chapter book allows all 12.
        val allowedLinks = readingOrder.take(trialChapterLimit.coerceIn(1, readingOrder.size))
        val allowedHrefs = allowedLinks.map { it.href.toString() }
        // Outside the trial range: land at the end of the last allowed chapter
        if (!allowedHrefs.contains(startLocator.href.toString())) {
            val boundaryLocator = publication.locatorFromLink(allowedLinks.last())
                ?: return Result.failure(
                    IllegalArgumentException("\u8bd5\u8bfb\u8fb9\u754c\u7ae0\u7f3a\u5c11\u53ef\u5b9a\u4f4d\u8d44\u6e90")
                )
            startLocator = boundaryLocator.copyWithLocations(progression = 1.0)
        }
        val initialLocation = ReadiumWebSupport.toWebLocation(startLocator)
        // The rendition state receives only the allowed links, so chapters past the trial limit
        // are not handed to it.
        val renditionState = factory.l(
            webPreferences,
            initialLocation,
            allowedLinks,
            factory.c as PositionsService
        )
        return when (renditionState) {
            is Try.Success -> {
                // The protection flag from e_2.V is passed to ScrollRendition together with the
                // allowed hrefs and the start locator, which may have been moved to the trial
                // boundary.
                val isProtected = e_2.V(publication)
                Result.success(
                    ScrollRendition(
                        activity,
                        factory,
                        renditionState.value,
                        startLocator,
                        allowedHrefs,
                        lifecycleScope,
                        actionModeCallback,
                        uiState,
                        callbacks,
                        isTrialMode,
                        isProtected
                    )
                )
            }
            is Try.Failure -> Result.failure(
                IllegalStateException(
                    "\u521b\u5efa\u5b98\u65b9\u4e0a\u4e0b\u6eda\u52a8\u6e32\u67d3\u5668\u5931\u8d25\uff1a" +
                        renditionState.value
                )
            )
        }
    }

    /**
     * Builds a fixed-layout rendition for an EPUB whose layout is FIXED, with a non-empty reading
     * order and no restricted protection; unlike the scroll path it does not require a
     * PositionsService. Of the EpubPreferences only the reading progression is used, defaulting to
     * LTR, together with Fit.CONTAIN. Each refusal or failed state comes back as
     * RendererUnavailableException with its own reason string.
     */
    suspend fun createFixedLayoutRendition(
        context: Context,
        publication: Publication,
        initialLocator: Locator?,
        preferences: EpubPreferences,
        trialChapterLimit: Int,
        onEvent: Function1<Any?, Unit>,
        scope: CoroutineScope,
        actionModeCallback: ActionMode.Callback
    ): Result<FixedLayoutRendition> {
        val application = context.applicationContext as Application
        val servedAssets = persistentListOf<String>().addAll(listOf("wd/.*", "fonts/.*"))
        val configuration = dz.c_2(servedAssets, ReadiumWebSupport.defaultWebSettings())
        val factory: a8.m? =
            if (publication.conformsTo(Publication.Profile.EPUB) &&
                publication.metadata.layout == Layout.FIXED &&
                publication.readingOrder.isNotEmpty()
            ) {
                val protection = publication.findService(ContentProtectionService::class)
                if (protection == null || !protection.isRestricted) {
                    a8.m(application, publication, configuration, 21)
                } else {
                    null
                }
            } else {
                null
            }
        if (factory == null) {
            return Result.failure(
                RendererUnavailableException(
                    "fxl_factory_unavailable",
                    "\u51fa\u7248\u7269\u4e0d\u6ee1\u8db3\u5b98\u65b9\u56fa\u5b9a\u7248\u5f0f\u6e32\u67d3\u6761\u4ef6"
                )
            )
        }
        val readingOrder = publication.readingOrder
        val allowedLinks = readingOrder.take(trialChapterLimit.coerceIn(1, readingOrder.size))
        val allowedHrefs = allowedLinks.map { it.href.toString() }
        // An initial locator outside the trial range is replaced by the start of the first allowed
        // chapter, whereas the scroll path moves to the end of the last allowed chapter.
        val startLocator: Locator = initialLocator?.takeIf { allowedHrefs.contains(it.href.toString()) }
            ?: allowedLinks.firstOrNull()?.let { publication.locatorFromLink(it) }
            ?: return Result.failure(
                RendererUnavailableException(
                    "fxl_no_locatable_resource",
                    "\u56fa\u5b9a\u7248\u5f0f\u51fa\u7248\u7269\u7f3a\u5c11\u53ef\u5b9a\u4f4d\u8d44\u6e90"
                )
            )
        val readingProgression = preferences.readingProgression ?: ReadingProgression.LTR
        val webPreferences = ((a8.m.i(factory, gz.d_2(Fit.CONTAIN, readingProgression, false)).b as androidx.compose.runtime.MutableState<Any?>)
            .value as gz.e_2).b
        // The rendition state starts from the start locator's href alone; the full locator is
        // passed to FixedLayoutRendition below.
        val renditionState = factory.k(webPreferences, dz.g_2(startLocator.href), allowedLinks)
        return when (renditionState) {
            is Try.Success -> {
                val isProtected = e_2.V(publication)
                // A missing metadata identifier becomes an empty string.
                val identifier = publication.metadata.identifier ?: ""
                Result.success(
                    FixedLayoutRendition(
                        context,
                        factory,
                        renditionState.value,
                        allowedLinks,
                        startLocator,
                        onEvent,
                        scope,
                        actionModeCallback,
                        isProtected,
                        identifier
                    )
                )
            }
            is Try.Failure -> Result.failure(
                RendererUnavailableException(
                    "fxl_rendition_state_failed",
                    "\u521b\u5efa\u5b98\u65b9\u56fa\u5b9a\u7248\u5f0f\u6e32\u67d3\u72b6\u6001\u5931\u8d25\uff1a" +
                        renditionState.value
                )
            )
        }
    }

    /**
     * Creates a FixedLayoutNavigator over a fixed-layout rendition, PAGED when kind is 6 and
     * CONTINUOUS_SCROLL for any other kind. A rendition failure is returned unchanged. An
     * exception from the navigator constructor is caught by runCatching and returned as the
     * failure after cleanup.
     */
    suspend fun createNavigator(
        activity: ReadiumReaderActivity,
        publication: Publication,
        initialLocator: Locator?,
        preferences: EpubPreferences,
        trialChapterLimit: Int,
        onEvent: Function1<Any?, Unit>,
        lifecycleScope: LifecycleCoroutineScope,
        actionModeCallback: ActionMode.Callback
    ): Result<FixedLayoutNavigator> {
        when (kind) {
            6 -> {
                val rendition = FixedLayoutRendition.factory.createFixedLayoutRendition(
                    activity,
                    publication,
                    initialLocator,
                    preferences,
                    trialChapterLimit,
                    onEvent,
                    lifecycleScope,
                    actionModeCallback
                )
                val error = rendition.exceptionOrNull()
                if (error != null) {
                    return Result.failure(error)
                }
                val state = rendition.getOrThrow()
                val navigator = runCatching { FixedLayoutNavigator(activity, state, ReaderViewMode.PAGED) }
                // The rendition is released when no navigator could be built on it
                if (navigator.exceptionOrNull() != null) {
                    state.release()
                }
                return navigator
            }
            else -> {
                val rendition = FixedLayoutRendition.factory.createFixedLayoutRendition(
                    activity,
                    publication,
                    initialLocator,
                    preferences,
                    trialChapterLimit,
                    onEvent,
                    lifecycleScope,
                    actionModeCallback
                )
                val error = rendition.exceptionOrNull()
                if (error != null) {
                    return Result.failure(error)
                }
                val state = rendition.getOrThrow()
                val navigator = runCatching { FixedLayoutNavigator(activity, state, ReaderViewMode.CONTINUOUS_SCROLL) }
                // The rendition is released when no navigator could be built on it
                if (navigator.exceptionOrNull() != null) {
                    state.release()
                }
                return navigator
            }
        }
    }

    /**
     * Runs first, then the non-suspending middle, then last on the caller's coroutine; an
     * exception from one step skips the steps after it.
     */
    suspend fun runInSequence(
        first: suspend () -> Unit,
        middle: () -> Unit,
        last: suspend () -> Unit
    ) {
        first()
        middle()
        last()
    }

    /** Whether the container carries a DRM marker or an encryption.xml that requires DRM; unreadable data counts as protected. */
    suspend fun isDrmProtected(asset: ContainerAsset): Boolean {
        // Paths are keyed with leading slashes removed, so /META-INF/wdrm.json and
        // META-INF/wdrm.json both match; for duplicate keys associateBy keeps the last entry.
        val entriesByPath = asset.container.entries.associateBy { it.path?.trimStart('/') }
        // The presence of this entry is enough; its contents are never read.
        if (entriesByPath.containsKey("META-INF/wdrm.json")) {
            return true
        }
        // Without an encryption.xml entry the container counts as not protected.
        val encryptionUrl = entriesByPath["META-INF/encryption.xml"] ?: return false
        val resource = asset.container[encryptionUrl] ?: return true
        try {
            // 4 MiB
            val maxLength = 4194304L
            // Example: a length of 5,000,000 bytes exceeds the 4194304 cap and counts as protected
            // without being read.
            val length = resource.length().getOrNull() ?: return true
            if (length < 0L || length > maxLength) {
                return true
            }
            // The range 0 until length covers the whole entry in one read.
            val bytes = resource.read(0L until length).getOrNull() ?: return true
            return try {
                // The buffer is zeroed after parsing whether the parse returns or throws; a thrown
                // parse error then reaches the catch below and returns true.
                EncryptionPolicy.requiresDrm(EncryptionXml.parse(bytes))
            } finally {
                bytes.fill(0)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return true
        } finally {
            // Closes the resource on every path once it has been obtained, including the early
            // returns inside the try.
            resource.close()
        }
    }
}
