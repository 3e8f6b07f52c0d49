/*
 * Builds a page canvas profile for a fixed-layout page from the dimensions of its indexed
 * document.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.CanvasSource
import app.reader5.PageCanvasProfile
import app.scope.ScopeComposite
import direction.Publication
import logging.LoggerFactory

internal class FixedLayoutResolver(
    private val publication: Publication,
    private val resourceIndex: ScopeComposite,
    private val settings: Stopwatch,
) {
    /**
     * Returns null when pageForHref finds no page; the profile takes the resource's own href
     * rather than the argument and is always marked as coming from fixed-layout data attributes.
     */
    internal fun resolveFixedLayoutAttributes(href: String): PageCanvasProfile? {
        val resource = resourceIndex.pageForHref(href) ?: return null
        val dimensions = resource.document
        return PageCanvasProfile(
            href = resource.href,
            width = dimensions.width,
            height = dimensions.height,
            source = CanvasSource.FIXED_LAYOUT_DATA_ATTRIBUTES,
        )
    }

    private companion object {
        val logger = LoggerFactory.create()
    }
}
