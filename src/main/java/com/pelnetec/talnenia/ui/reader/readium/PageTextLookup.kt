/*
 * Both modes read locatorSource.d(), resolve each entry of its k list to an href through spine,
 * and measure the entry's o and p against the span from l to m. Mode 0 returns a pair: the visible
 * range of each page plus locatorSource.i.b(). Any other mode returns the spine index of the page
 * to treat as current, or null.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.FixedVisiblePage
import app.reader5.ViewportResourceGeometry
import app.lazylist.t_2
import kotlin.math.max
import kotlin.math.min

internal class PageTextLookup(
    private val mode: Int,
    private val viewModel: FixedPageHost,
    private val locatorSource: t_2,
) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        0 -> {
            val bounds = locatorSource.d()
            // Entries whose spine lookup fails are dropped, so later steps see only pages that
            // resolve to an href.
            val pages = bounds.k
                .mapNotNull { selection ->
                    val href = viewModel.spine.getOrNull(selection.a)?.a?.a?.toString()
                        ?: return@mapNotNull null
                    PageRef(href, selection.o, selection.p)
                }
            val viewportStart = bounds.l
            val viewportEnd = bounds.m
            // Visible part of each page, as fractions of the page's own size.
            val visibleRanges = if (viewportEnd <= viewportStart) {
                emptyList<ViewportResourceGeometry>()
            } else {
                // Pages are sorted by offset, and zero-size pages and pages outside the viewport
                // are skipped. For example, offset 1000 with size 500 in a viewport from 1200 to
                // 2000 gives a range of 0.4 to 1.0.
                pages.sortedBy { it.offset }.mapNotNull { page ->
                    if (page.size > 0) {
                        val start = max(page.offset, viewportStart)
                        val end = min(page.offset + page.size, viewportEnd)
                        if (end > start) {
                            val size = page.size.toDouble()
                            ViewportResourceGeometry(page.href, (start - page.offset) / size, (end - page.offset) / size)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            }
            // The second element is passed through from locatorSource.i.b() unchanged.
            Pair(visibleRanges, locatorSource.i.b())
        }

        else -> {
            val displayedIndex = viewModel.displayedIndexState.value
            val spine = viewModel.spine
            val bounds = locatorSource.d()
            val viewportStart = bounds.l
            // Clamping to 1 avoids a division by zero when m is not past l.
            val viewportSize = (bounds.m - viewportStart).coerceAtLeast(1)
            // Share of the viewport covered by each visible page.
            val pages = bounds.k.mapNotNull { selection ->
                val href = spine.getOrNull(selection.a)?.a?.a?.toString()
                    ?: return@mapNotNull null
                val start = max(selection.o, viewportStart)
                // A page outside the viewport gives negative visibility, which is clamped to 0.
                // For example, in a viewport from 0 to 1000, a page at 600 with length 800 shows
                // 400, a fraction of 0.4.
                val visible = min(selection.o + selection.p, bounds.m) - start
                val fraction = if (viewportSize <= 0) {
                    0.0
                } else {
                    (visible.coerceAtLeast(0).toDouble() / viewportSize).coerceIn(0.0, 1.0)
                }
                FixedVisiblePage(href, fraction)
            }
            val currentHref = spine.getOrNull(displayedIndex)?.a?.a?.toString()
            // Prefer a page filling at least half the viewport, then the displayed page if still visible,
            // then the most visible page.
            val targetHref = if (pages.isEmpty()) {
                currentHref
            } else {
                // Among equal fractions, maxByOrNull keeps the first page in list order.
                pages.filter { it.visibleFraction >= 0.5 }.maxByOrNull { it.visibleFraction }?.href
                    ?: currentHref?.takeIf { href -> pages.any { it.href == href } }
                    ?: pages.maxByOrNull { it.visibleFraction }?.href
            }
            if (targetHref == null) {
                null
            } else {
                // The result is null both when no href was chosen and when the chosen href is not
                // in spine.
                spine.indexOfFirst { it.a.a.toString() == targetHref }.takeIf { it >= 0 }
            }
        }
    }
}
