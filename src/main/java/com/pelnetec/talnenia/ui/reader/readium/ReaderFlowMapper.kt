/*
 * Acts as a flow collector placed in front of a downstream collector. It rewrites each value
 * through a SpreadScopeFunc before forwarding it. The mode fixed at construction decides whether
 * each value is cast as Locator or as ReaderViewportSnapshot, and a value of the other type fails
 * the cast.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.ReaderViewportSnapshot
import app.reader5.ViewportSlice
import app.spread.SpreadScopeFunc
import direction.Locator
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps locators (modes 0 and 1) or viewport snapshots (other modes) into the logical reading space
 * used by the reader UI.
 */
internal class ReaderFlowMapper(
    private val downstream: FlowCollector<Any?>,
    private val mapper: SpreadScopeFunc,
    private val mode: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val normalized = when (mode) {
            0 -> mapper.normalizeLocator(value as Locator)
            1 -> mapper.normalizeLocator(value as Locator)
            else -> {
                // A snapshot whose primary href has no image page is forwarded unchanged.
                value as ReaderViewportSnapshot
                val normalizedPage = mapper.findImagePage(value.primaryHref)
                if (normalizedPage == null) {
                    value
                } else {
                    // Each slice is moved to its page's source href with progressions converted to
                    // totals. requireNotNull throws if any slice href has no image page. Slices on
                    // the same source then merge into one spanning the smallest start and largest
                    // end, and the merged slice is primary if any part was. For example, converted
                    // slices 0.2–0.3 and 0.3–0.4 on one source become 0.2–0.4.
                    val normalizedSlices = value.slices.map { slice ->
                        val displayPage = requireNotNull(mapper.findImagePage(slice.href))
                        slice.copy(
                            href = displayPage.sourceHref,
                            progression = displayPage.toTotalProgression(slice.progression),
                            endProgression = displayPage.toTotalProgression(slice.endProgression),
                        )
                    }.groupBy { it.href }.values.map { slices ->
                        slices.first().copy(
                            progression = slices.minOf { it.progression },
                            endProgression = slices.maxOf { it.endProgression },
                            isPrimary = slices.any { it.isPrimary },
                        )
                    }
                    // With no primary slice left after merging, the viewport end and span become
                    // null; the interaction phase joins every merged slice's phase with "|".
                    val normalizedPrimarySlice = normalizedSlices.firstOrNull { it.isPrimary }

                    value.copy(
                        primaryHref = normalizedPage.sourceHref,
                        progression = normalizedPage.toTotalProgression(value.progression),
                        slices = normalizedSlices,
                        interactionPhase = normalizedSlices.joinToString(separator = "|", transform = ViewportSlice::phase),
                        viewportEndProgression = normalizedPrimarySlice?.endProgression,
                        viewportProgressionSpan = normalizedPrimarySlice?.let {
                            it.endProgression - it.progression
                        },
                    )
                }
            }
        }
        downstream.emit(normalized)
    }
}
