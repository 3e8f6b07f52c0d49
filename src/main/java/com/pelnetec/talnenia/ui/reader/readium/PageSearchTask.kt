package com.pelnetec.talnenia.ui.reader.readium

import app.analytics.ScrollDirection
import analytics.StoreTracing
import analytics.TraceSpan
import analytics.WidgetTrigger
import appcore.AppServices
import app.diagnostics2.ResultKind
import direction.Locator
import jsonconfig.JsonConfig
import jsonutil.JsonMaps
import kotlin.jvm.internal.Ref
import kotlinx.serialization.encodeToString
import app.reader5.ViewportSlice
import app.download2.RecommendWidgetViewHolder
import storewidget.WidgetConfig
import textanalysis.SentenceChars

/**
 * Searches the current page for a query and builds the search result for the page.
 */
class PageSearchTask (
    val legacyMapper: LegacyTextOffsetMapper,
    val query: String,
    val activity: ReadiumReaderActivity,
    val exactMatch: Boolean,
    val viewport: ViewportSlice?,
    val fallbackText: String?,
    val href: String,
    val locator: Locator)
{
    /**
     * Returns null only when the query has no resource id; every other path returns a result, even
     * when nothing matched.
     */
    suspend fun run(): PageSearchResult? {
        val resourceId = legacyMapper.resourceIdFor(query) ?: return null
        val content = activity.loadPageContent(legacyMapper, query, true)
        val text = content.text
        val highlightSets = legacyMapper.getHighlightSets(query)
        val previews = activity.buildPageSearchPreviews(legacyMapper, query)
        if (exactMatch) {
            // The whole page text is the match
            val range = if (text.length > 0) TextRange(0, text.length - 1, false) else null
            // Exact match selects the whole text: 10 characters give 0..9, empty text gives start
            // 0 and end -1.
            return PageSearchResult(
                resourceId, text, content.format, content.layout,
                range?.start ?: 0, range?.end ?: -1,
                false, false, 0, 0, false, highlightSets, previews, content.decorations,
            )
        }
        // The viewport anchor is used unless its text is blank or not searchable; then the anchor
        // is parsed from fallbackText, which may also give null.
        val anchor = if (viewport != null) {
            SearchAnchor(viewport.anchorText, viewport.anchorPrefix, "", "", false)
                .takeUnless { viewport.anchorText.isBlank() || !SearchTextRules.isSearchable(viewport.anchorText) }
                ?: ReadiumReaderActivity.parseSearchAnchor(fallbackText)
        } else {
            ReadiumReaderActivity.parseSearchAnchor(fallbackText)
        }
        // Stays -1 for empty text or a null anchor; otherwise the normalized anchor and prefix are
        // searched from offset 0.
        val matchStart = if (text.length == 0) {
            -1
        } else {
            anchor?.text?.let { anchorText ->
                AnchorMatcher.find(
                    text,
                    activity.normalizeSearchText(anchorText),
                    activity.normalizeSearchText(anchor.prefix),
                    0,
                )
            } ?: -1
        }
        // Computed even when matchStart is -1, and passed to the fallback result as well.
        val matchEnd = if (viewport != null) {
            activity.matchEndForViewport(matchStart, text, viewport.endHint)
        } else {
            activity.matchEndForHint(matchStart, text, href)
        }
        if (matchStart >= 0) {
            // True when the anchor is flagged, when the prefix is blank, or when the prefix holds
            // only skipped characters.
            val atSentenceStart = when {
                anchor == null -> false
                anchor.isSentenceStart -> true
                else -> {
                    val trimmed = anchor.prefix.trim()
                    if (trimmed.length == 0) {
                        true
                    } else {
                        // Skip trailing whitespace and ignored characters, then check the last real one
                        var last = trimmed.lastIndex
                        while (last >= 0 && (trimmed[last].isWhitespace() || AnchorMatcher.ignoredChars.contains(trimmed[last]))) {
                            last--
                        }
                        if (last >= 0) SentenceChars.terminators.contains(trimmed[last]) else true
                    }
                }
            }
            // Reported lengths are those of the anchor text and prefix before normalization.
            return PageSearchResult(
                resourceId, text, content.format, content.layout, matchStart, matchEnd,
                true, atSentenceStart,
                (anchor?.text ?: "").length, (anchor?.prefix ?: "").length,
                anchor != null && anchor.isSentenceStart,
                highlightSets, previews, content.decorations,
            )
        }
        // Stays -1 when the text is empty, both locator texts are blank, or the snippet is not
        // found.
        var fallbackStart = -1
        if (text.length != 0) {
            // Fall back to the locator's surrounding text
            val snippet = locator.text.before?.takeUnless { it.isBlank() }?.takeLast(48)
                ?: locator.text.highlight?.takeUnless { it.isBlank() }?.takeLast(48)
            if (snippet != null) {
                val normalized = activity.normalizeSearchText(snippet)
                if (normalized != null && normalized.length != 0) {
                    val index = text.indexOf(normalized)
                    if (index >= 0) {
                        fallbackStart = index
                    }
                }
            }
        }
        // Marked as not matched even when the snippet located a start.
        return PageSearchResult(
            resourceId, text, content.format, content.layout, fallbackStart, matchEnd,
            false, false, 0, 0, false, highlightSets, previews, content.decorations,
        )
    }

}

/**
 * Loads the products of a store widget and shows them in the widget's list.
 */
class StoreWidgetProductsTask (
    val config: WidgetConfig,
    val span: Ref.ObjectRef<TraceSpan?>,
    val categoryId: Long?,
    val holder: RecommendWidgetViewHolder,
    val trigger: WidgetTrigger,
    val scrollToTop: Boolean)
{
    suspend fun run() {
        // Without a non-blank dataSource no span is started and nothing is requested.
        val dataSource = (JsonMaps.toHashMap(config.paramsJson)["dataSource"] as String?)
            ?.takeUnless { it.isBlank() } ?: return
        val tracer = StoreTracing.tracer
        val requestedId = categoryId ?: 0L
        // Layout type 4 is traced as UP_DOWN; every other type as LEFT_RIGHT.
        val kind = if (holder.layoutType == 4) ScrollDirection.UP_DOWN else ScrollDirection.LEFT_RIGHT
        span.element = tracer.startSpan(
            "store.widget_products.started",
            "store.widget_products.finished",
            { trigger },
            { requestedId to kind },
        )
        val requestParams = JsonMaps.toHashMap(config.paramsJson)["requestParams"] as String?
        val params = JsonMaps.toHashMap(requestParams)
        // The token is replaced with the current session token; page is reset to 1 only when there
        // is no token key.
        if (requestParams != null && requestParams.length != 0) {
            if (params.containsKey("token")) {
                params["token"] = AppServices.component().session.token()
            } else if (params.containsKey("page")) {
                params["page"] = "1"
            }
        }
        val response = AppServices.component().storeApi.widgetProducts(dataSource, params)
        val size = response.products?.size ?: 0
        // Finished before the widget check, so the span is recorded even when the result is
        // discarded; null or empty products count as EMPTY.
        span.element?.finish(if (size > 0) ResultKind.SUCCESS else ResultKind.EMPTY, details = { size })
        val adapter = holder.adapter
        // Only apply the result if the holder still shows the same widget
        if (categoryId == holder.categoryId && holder.config === config) {
            if (!response.products.isNullOrEmpty()) {
                val cache = holder.productCache
                if (cache != null) {
                    val loaded = response.products
                    // Only positive category ids are cached, as a copied list.
                    if (categoryId != null && categoryId > 0L && !loaded.isNullOrEmpty()) {
                        cache.productsByCategory[categoryId] = loaded.toList()
                    }
                }
                val products = response.products
                val current = adapter.items
                // Items are compared by their JSON encoding; when equal, setItems and the scroll
                // are skipped.
                val unchanged = !products.isNullOrEmpty() && !current.isNullOrEmpty() && products.size == current.size &&
                    JsonConfig.json.encodeToString(products) == JsonConfig.json.encodeToString(current)
                if (!unchanged) {
                    adapter.setItems(response.products)
                    if (scrollToTop) {
                        holder.recyclerView.scrollToPosition(0)
                    }
                }
            }
        }
    }
}
