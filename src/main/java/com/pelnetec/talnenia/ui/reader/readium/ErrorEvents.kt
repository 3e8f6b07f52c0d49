/*
 * Builds flat diagnostic field maps for reader events, with keys prefixed by type: e_ for short
 * tokens, n_ for numbers, b_ for booleans. Free text goes through toDiagnosticToken so values stay
 * single-word and bounded, and a throwable becomes an outcome plus a class name. Scan and
 * quote-probe results are copied into insertion-ordered maps, and the page total they report comes
 * from totalPageCount. locateFailure reuses invalidSelectionFields and only replaces its outcome.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.util.concurrent.CancellationException
import app.reader5.BookFormat
import app.reader5.PublicationProfile

object ErrorEvents {
    @JvmField
    val whitespaceRegex = Regex("""\s+""")

    @JvmField
    val upperRunRegex = Regex("""([A-Z]+)([A-Z][a-z])""")

    @JvmField
    val camelBoundaryRegex = Regex("""([a-z0-9])([A-Z])""")

    @JvmField
    val numericKeys = setOf(
        "n_boxes",
        "n_visible",
        "n_clipped",
        "n_hidden",
        "n_offscreen",
        "n_matched",
        "n_viewport_w",
        "n_viewport_h",
        "n_min_x",
        "n_min_y",
        "n_max_x",
        "n_max_y",
        "n_alpha_min",
    )

    /**
     * Trims, joins inner whitespace runs with one underscore, substitutes "unknown" when nothing
     * is left, then caps at 32 characters; "  Fixed  Layout " becomes "Fixed_Layout", and "   "
     * becomes "unknown".
     */
    @JvmStatic
    fun toDiagnosticToken(value: String): String =
        value
            .trim()
            .replace(whitespaceRegex, "_")
            .ifEmpty { "unknown" }
            .take(32)

    /**
     * On the JVM the coroutine CancellationException is this same class, so cancelled coroutines
     * report "cancelled" and every other throwable reports "async_failed".
     */
    @JvmStatic
    fun errorFields(error: Throwable): Map<String, Any> =
        mapOf(
            "e_outcome" to if (error is CancellationException) {
                "cancelled"
            } else {
                "async_failed"
            },
            "e_error" to error::class.java.simpleName,
        )

    // Reflowable publications with page profiles count every profile as at least one page.
    @JvmStatic
    fun totalPageCount(
        profile: PublicationProfile,
        resourceCount: Int,
    ): Int {
        // For example, a reflowable profile whose page profiles have container counts 0, 3 and 1
        // gives 1 + 3 + 1 = 5, and resourceCount is ignored; any other layout, or no page
        // profiles, returns resourceCount unchanged.
        if (profile.renderingLayout != BookFormat.REFLOWABLE ||
            profile.pageProfiles.isEmpty()
        ) {
            return resourceCount
        }
        return profile.pageProfiles.values.sumOf { pageProfile ->
            maxOf(1, pageProfile.fixedLayoutContainerCount)
        }
    }

    /**
     * The probe values may be null and are stored as they are, but b_quote_starts_ws is added only
     * when known, so it is absent rather than null.
     */
    @JvmStatic
    fun quoteProbeFields(probe: TextSearchResult): LinkedHashMap<String, Any?> =
        linkedMapOf<String, Any?>(
            "e_quote_probe" to probe.status.diagnosticName,
            "n_quote_exact_count" to probe.exactCount,
            "n_prefix_exact_count" to probe.prefixCount,
            "n_quote_first_rect_page" to probe.firstRectPage,
            "n_quote_bbox_page" to probe.bboxPage,
            "n_quote_rect_count" to probe.rectCount,
            "n_scroll_page" to probe.scrollPage,
            "n_page_width" to probe.pageWidth,
        ).also { fields ->
            probe.startsWhitespace?.let { startsWhitespace ->
                fields["b_quote_starts_ws"] = startsWhitespace
            }
        }

    /**
     * Enum names are tokenized, so underscores survive and long names are cut to 32 characters;
     * n_total_pages is derived from the same resourceCount that is reported as n_resource_count.
     */
    @JvmStatic
    internal fun scanFields(
        rescan: ReaderPublicationProfileRescan,
        requiresReassembly: Boolean,
        resourceCount: Int,
    ): LinkedHashMap<String, Any?> =
        linkedMapOf<String, Any?>(
            "e_rendering" to toDiagnosticToken(rescan.profile.renderingLayout.name),
            "e_classify_source" to toDiagnosticToken(rescan.profile.source.name),
            "b_requires_reassembly" to requiresReassembly,
            "n_resource_count" to resourceCount,
            "n_page_profiles" to rescan.profile.pageProfiles.size,
            "n_total_pages" to totalPageCount(
                profile = rescan.profile,
                resourceCount = resourceCount,
            ),
            "n_elapsed_ms" to rescan.elapsedMs,
            "n_parsed_pages" to rescan.scanVolume.parsedPages,
            "n_parsed_chars" to rescan.scanVolume.parsedChars,
            "n_max_page_chars" to rescan.scanVolume.maxPageChars,
        )

    /**
     * Writes four keys built from the prefix, so prefix "sel" gives n_sel_x, n_sel_y, n_sel_w and
     * n_sel_h, overwriting any earlier rect with the same prefix.
     */
    @JvmStatic
    fun LinkedHashMap<String, Any?>.putRect(prefix: String, rect: SelectionCssRect) {
        this["n_${prefix}_x"] = rect.x
        this["n_${prefix}_y"] = rect.y
        this["n_${prefix}_w"] = rect.width
        this["n_${prefix}_h"] = rect.height
    }

    @JvmStatic
    fun invalidSelectionFields(
        selectedCharacterCount: Int,
        domHintOffset: Int? = null,
        candidateOffset: Int? = null,
        reason: String,
    ): LinkedHashMap<String, Any?> {
        // Missing offsets are reported as -1. When locateFailure replaces e_outcome, the
        // LinkedHashMap keeps that key in first position.
        return linkedMapOf(
            "e_outcome" to toDiagnosticToken("selection_invalid"),
            "e_reason" to toDiagnosticToken(reason),
            "n_selected_chars" to selectedCharacterCount,
            "n_dom_offset_hint" to (domHintOffset ?: -1),
            "n_candidate_offset" to (candidateOffset ?: -1),
        )
    }

    // Written back when the selection text could not be located in the legacy content; the keys
    // are those of invalidSelectionFields.
    @JvmStatic
    fun locateFailure(
        selectedCharacterCount: Int,
        domHintOffset: Int?,
        candidateOffset: Int?,
        reason: String,
    ): LinkedHashMap<String, Any?> =
        invalidSelectionFields(selectedCharacterCount, domHintOffset, candidateOffset, reason).also { fields ->
            fields["e_outcome"] = toDiagnosticToken("locate_failed")
        }
}
